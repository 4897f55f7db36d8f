/*
 * Marshals a byte array as a CORBA octet sequence: a 32-bit length followed by that many raw
 * bytes. It also builds, once, an alias TypeCode naming an unbounded octet sequence. insert and
 * extract move the array through an Any using the same read and write pair, and extract refuses an
 * Any whose type differs.
 */
package netscape.WAI;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class HttpServerBufferHelper
{
  private static TypeCode _type = null;

  public static byte[] read(InputStream $in)
  {
    // The length read first decides the array size, so the read must consume exactly the count
    // that write put out.
    int _len0 = $in.read_long();
    byte[] $result = new byte[_len0];
    $in.read_octet_array($result, 0, _len0);
    return $result;
  }

  public static void write(OutputStream $out, byte[] $s)
  {
    $out.write_long($s.length);
    $out.write_octet_array($s, 0, $s.length);
  }

  public static byte[] extract(Any $a)
  {
    if (!$a.type().equal(type()))
      throw new BAD_TYPECODE();
    InputStream $is = $a.create_input_stream();
    return read($is);
  }

  public static void insert(Any $a, byte[] $s)
  {
    OutputStream $os = $a.create_output_stream();
    write($os, $s);
    $a.read_value($os.create_input_stream(), type());
  }

  public static String id()
  {
    return "IDL:netscape/WAI/HttpServerBuffer:1.0";
  }

  private static ORB _orb()
  {
    return ORB.init();
  }

  public static TypeCode type()
  {
    if (_type == null)
    {
      // A bound of 0 marks the sequence as unbounded, so any array length matches this type.
      TypeCode _seq0 = _orb().create_sequence_tc(0, _orb().get_primitive_tc(TCKind.tk_octet));

      _type = _orb().create_alias_tc(id(), "HttpServerBuffer", _seq0);
    }
    return _type;
  }
}
