/*
 * Wraps a replaceable HttpServerRequest reference for out or inout parameters. Marshalling and the
 * TypeCode come from HttpServerRequestHelper, whose read narrows each reference it reads.
 */
package netscape.WAI;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class HttpServerRequestHolder
  implements Streamable
{
  public HttpServerRequest value;

  public HttpServerRequestHolder()
  {
  }

  public HttpServerRequestHolder(HttpServerRequest initialValue)
  {
    this.value = initialValue;
  }

  public TypeCode _type()
  {
    return HttpServerRequestHelper.type();
  }

  public void _read(InputStream i)
  {
    this.value = HttpServerRequestHelper.read(i);
  }

  public void _write(OutputStream o)
  {
    HttpServerRequestHelper.write(o, this.value);
  }
}
