/*
 * Maps the integer codes 0, 1 and 2 onto three shared singleton instances, so reasons can be
 * compared by identity or through value(). from_int is the way back from an integer and rejects
 * anything outside that range.
 */
package CosNaming.NamingContextPackage;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;

public class NotFoundReason
{
  public static final int _missing_node = 0;
  public static final int _not_context = 1;
  public static final int _not_object = 2;

  public static final NotFoundReason missing_node = new NotFoundReason(_missing_node);

  public static final NotFoundReason not_context = new NotFoundReason(_not_context);

  public static final NotFoundReason not_object = new NotFoundReason(_not_object);

  private int __value;

  protected NotFoundReason(int value)
  {
    this.__value=value;
  }

  public static NotFoundReason from_int(int value)
  {
    switch (value) {
    case _missing_node: 
      return missing_node;
    case _not_context: 
      return not_context;
    case _not_object: 
      return not_object;
    }
    // Any code other than 0, 1 or 2 falls through the switch, so from_int(3) throws BAD_PARAM with
    // the range in its message.
    throw new BAD_PARAM(new StringBuffer().append("Enum out of range: [0..2]: ").append(value).toString());
  }

  public int value()
  {
    return this.__value;
  }

  public String toString()
  {
    // The text comes from the ORB's rendering of an Any holding this value, so toString needs an
    // initialised ORB.
    Any any = ORB.init().create_any();
    NotFoundReasonHelper.insert(any, this);
    return any.toString();
  }
}
