/*
 * Wraps a replaceable HttpServerReturnType so it can serve as an out or inout parameter. _read,
 * _write and _type all delegate to HttpServerReturnTypeHelper.
 */
package netscape.WAI;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class HttpServerReturnTypeHolder
  implements Streamable
{
  public HttpServerReturnType value;

  public HttpServerReturnTypeHolder()
  {
  }

  public HttpServerReturnTypeHolder(HttpServerReturnType initialValue)
  {
    this.value = initialValue;
  }

  public TypeCode _type()
  {
    return HttpServerReturnTypeHelper.type();
  }

  public void _read(InputStream i)
  {
    this.value = HttpServerReturnTypeHelper.read(i);
  }

  public void _write(OutputStream o)
  {
    HttpServerReturnTypeHelper.write(o, this.value);
  }
}
