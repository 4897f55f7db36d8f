/*
 * Converts between generic CORBA object references and HttpServerRequest, marshals references on
 * streams and Anys, and builds the interface TypeCode once. Narrowing returns a reference that
 * already implements the interface unchanged. Otherwise it copies the reference's delegate into a
 * new stub made from _stubClass. The static block installs the default stub class on first use,
 * and setStubClass or resetStubClass replace it for later narrows.
 */
package netscape.WAI;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public abstract class HttpServerRequestHelper
{
  private static Class _stubClass;
  private static TypeCode _type = null;

  public static HttpServerRequest read(InputStream $in)
  {
    // Passing true skips the remote _is_a check, taking a reference read from a stream to be of
    // this type.
    return narrow($in.read_Object(), true);
  }

  public static void write(OutputStream $out, HttpServerRequest $s)
  {
    $out.write_Object($s);
  }

  public static HttpServerRequest narrow(org.omg.CORBA.Object $obj)
  {
    return narrow($obj, false);
  }

  public static HttpServerRequest extract(Any $a)
  {
    if (!$a.type().equal(type()))
      throw new BAD_TYPECODE();
    InputStream $is = $a.create_input_stream();
    return read($is);
  }

  public static void insert(Any $a, HttpServerRequest $s)
  {
    OutputStream $os = $a.create_output_stream();
    write($os, $s);
    $a.read_value($os.create_input_stream(), type());
  }

  public static String id()
  {
    return "IDL:netscape/WAI/HttpServerRequest:1.0";
  }

  private static HttpServerRequest narrow(org.omg.CORBA.Object $obj, boolean $is_a)
  {
    if ($obj == null)
      return null;
    if ($obj instanceof HttpServerRequest)
      return (HttpServerRequest)$obj;
    // The public narrow passes false, so _is_a asks the object about this repository id, and null
    // is returned when it does not support it.
    if (($is_a) || ($obj._is_a(id()))) {
      _portable_stub_HttpServerRequest $stub = (_portable_stub_HttpServerRequest)createStub();
      // The stub and the object from its _this() both take the original delegate, so they share
      // that reference's connection.
      $stub._set_delegate(((ObjectImpl)$obj)._get_delegate());
      ((ObjectImpl)$stub._this())._set_delegate(((ObjectImpl)$obj)._get_delegate());

      return $stub._this();
    }
    return null;
  }

  public static HttpServerRequest createStub()
  {
    try
    {
      // Any instantiation failure, a null _stubClass included, becomes CORBA UNKNOWN with the
      // original exception's text.
      return (HttpServerRequest)_stubClass.newInstance();
    } catch (Exception $ex) {
      throw new UNKNOWN($ex.toString());
    }
  }

  private static ORB _orb()
  {
    return ORB.init();
  }

  public static TypeCode type()
  {
    if (_type == null)
    {
      _type = _orb().create_interface_tc(id(), "HttpServerRequest");
    }
    return _type;
  }

  static Class loadClass(String $classname)
  {
    try
    {
      return Class.forName($classname);
    } catch (ClassNotFoundException $e) {
      // A missing stub class is reported as NoClassDefFoundError, which escapes the static
      // initialiser if raised during class loading.
      throw new NoClassDefFoundError($e.getMessage());
    }
  }

  public static void setStubClass(Class stubClass)
  {
    HttpServerRequestHelper._stubClass = stubClass;
  }

  public static Class getStubClass()
  {
    return HttpServerRequestHelper._stubClass;
  }

  public static void resetStubClass()
  {
    if (defaultStubClass == null)
      defaultStubClass = loadClass("netscape.WAI._portable_stub_HttpServerRequest");
    HttpServerRequestHelper._stubClass = defaultStubClass;
  }

  /**
   * Assigned null before the static block runs, since static initialisers execute in textual
   * order, so the block's reset performs the lookup.
   */
  static Class defaultStubClass = null;

  static 
  {
    resetStubClass();
  }
}
