/*
 * Holds a byte array that can be passed as an out or inout argument, as FormHandler does with
 * ReadClient. Reading, writing and the TypeCode all come from HttpServerBufferHelper.
 */
package netscape.WAI;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class HttpServerBufferHolder
  implements Streamable
{
  public byte[] value;

  public HttpServerBufferHolder()
  {
  }

  public HttpServerBufferHolder(byte[] initialValue)
  {
    this.value = initialValue;
  }

  public TypeCode _type()
  {
    return HttpServerBufferHelper.type();
  }

  public void _read(InputStream i)
  {
    this.value = HttpServerBufferHelper.read(i);
  }

  public void _write(OutputStream o)
  {
    HttpServerBufferHelper.write(o, this.value);
  }
}
