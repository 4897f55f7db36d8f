/*
 * Remote CORBA object contract that reports a descriptive service information string.
 */
package netscape.WAI;

public abstract interface WebApplicationService extends org.omg.CORBA.Object
{
  public abstract String getServiceInfo();
}
