/*
 * Marshals HttpServerReturnType as a 32-bit integer on CORBA streams and builds the enum TypeCode
 * once. insert writes the value to a scratch stream and loads it into the Any under type().
 * extract reads it back only when the Any's type matches, otherwise it throws BAD_TYPECODE.
 */
package netscape.WAI;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class HttpServerReturnTypeHelper
{
  private static TypeCode _type = null;

  public static HttpServerReturnType read(InputStream $in)
  {
    int $result = $in.read_long();
    // A code outside 0 and 1 read from the stream makes from_int throw BAD_PARAM.
    return HttpServerReturnType.from_int($result);
  }

  public static void write(OutputStream $out, HttpServerReturnType $s)
  {
    $out.write_long($s.value());
  }

  public static HttpServerReturnType extract(Any $a)
  {
    if (!$a.type().equal(type()))
      throw new BAD_TYPECODE();
    InputStream $is = $a.create_input_stream();
    return read($is);
  }

  public static void insert(Any $a, HttpServerReturnType $s)
  {
    OutputStream $os = $a.create_output_stream();
    write($os, $s);
    $a.read_value($os.create_input_stream(), type());
  }

  public static String id()
  {
    return "IDL:netscape/WAI/HttpServerReturnType:1.0";
  }

  private static ORB _orb()
  {
    return ORB.init();
  }

  public static TypeCode type()
  {
    if (_type == null) {
      // The member names follow the integer codes in order, Success at 0 and Failure at 1, and the
      // result is cached in the static field.
      _type = _orb().create_enum_tc(id(), "HttpServerReturnType", new String[] { "Success", "Failure" });
    }
    return _type;
  }
}
