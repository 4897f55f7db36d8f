/*
 * Remote CORBA interface describing the server a request runs on, with named info strings returned
 * through a StringHolder.
 */
package netscape.WAI;

import org.omg.CORBA.StringHolder;

public abstract interface HttpServerContext extends org.omg.CORBA.Object
{
  public abstract String getName();

  public abstract String getHost();

  public abstract int getPort();

  public abstract String getServerSoftware();

  public abstract boolean isSecure();

  public abstract HttpServerReturnType getInfo(String name, StringHolder value);
}
