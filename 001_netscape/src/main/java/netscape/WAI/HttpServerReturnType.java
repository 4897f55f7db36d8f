/*
 * Two-valued status returned by server calls, with Success at 0 and Failure at 1 held as shared
 * singletons. Results can therefore be compared with ==, as FormHandler does.
 */
package netscape.WAI;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;

public class HttpServerReturnType
{
  public static final int _Success = 0;
  public static final int _Failure = 1;

  public static final HttpServerReturnType Success = new HttpServerReturnType(_Success);

  public static final HttpServerReturnType Failure = new HttpServerReturnType(_Failure);

  private int __value;

  protected HttpServerReturnType(int value)
  {
    this.__value=value;
  }

  public static HttpServerReturnType from_int(int value)
  {
    switch (value) {
    case _Success: 
      return Success;
    case _Failure: 
      return Failure;
    }
    // Any other code, such as 2, throws BAD_PARAM.
    throw new BAD_PARAM(new StringBuffer().append("Enum out of range: [0..1]: ").append(value).toString());
  }

  public int value()
  {
    return this.__value;
  }

  public String toString()
  {
    // The text is the ORB's rendering of an Any holding this value.
    Any any = ORB.init().create_any();
    HttpServerReturnTypeHelper.insert(any, this);
    return any.toString();
  }
}
