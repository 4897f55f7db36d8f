/*
 * Wraps a replaceable HttpServerContext reference for out or inout parameters. Marshalling and the
 * TypeCode come from HttpServerContextHelper, which narrows references as they are read.
 */
package netscape.WAI;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class HttpServerContextHolder
  implements Streamable
{
  public HttpServerContext value;

  public HttpServerContextHolder()
  {
  }

  public HttpServerContextHolder(HttpServerContext initialValue)
  {
    this.value = initialValue;
  }

  public TypeCode _type()
  {
    return HttpServerContextHelper.type();
  }

  public void _read(InputStream i)
  {
    this.value = HttpServerContextHelper.read(i);
  }

  public void _write(OutputStream o)
  {
    HttpServerContextHelper.write(o, this.value);
  }
}
