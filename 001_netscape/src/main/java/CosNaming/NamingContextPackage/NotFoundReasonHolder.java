/*
 * Wraps a replaceable NotFoundReason so it can serve as an out or inout parameter. _read and
 * _write hand marshalling to NotFoundReasonHelper, and _type reports that helper's TypeCode.
 */
package CosNaming.NamingContextPackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NotFoundReasonHolder
  implements Streamable
{
  public NotFoundReason value;

  public NotFoundReasonHolder()
  {
  }

  public NotFoundReasonHolder(NotFoundReason initialValue)
  {
    this.value = initialValue;
  }

  public TypeCode _type()
  {
    return NotFoundReasonHelper.type();
  }

  public void _read(InputStream i)
  {
    this.value = NotFoundReasonHelper.read(i);
  }

  public void _write(OutputStream o)
  {
    NotFoundReasonHelper.write(o, this.value);
  }
}
