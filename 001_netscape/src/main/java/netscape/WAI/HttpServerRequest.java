/*
 * Remote CORBA interface for one HTTP request: request data and headers, cookies, response headers
 * and status, logging, configuration lookups, raw client I/O and redirects. Most lookups report
 * Success or Failure as HttpServerReturnType and hand the found value back through a StringHolder
 * or IntHolder. FormHandler uses getRequestInfo and ReadClient to collect form data.
 */
package netscape.WAI;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

public abstract interface HttpServerRequest extends org.omg.CORBA.Object
{
  public abstract HttpServerContext getContext();

  public abstract HttpServerReturnType getCookie(StringHolder cookie);

  public abstract HttpServerReturnType setCookie(String name, String value, String expires, String domain, String path, boolean secure);

  public abstract HttpServerReturnType getRequestHeader(String name, StringHolder value);

  /**
   * FormHandler looks up CONTENT_LENGTH and QUERY_STRING here and reads the value only when
   * Success is returned.
   */
  public abstract HttpServerReturnType getRequestInfo(String name, StringHolder value);

  public abstract HttpServerReturnType setRequestInfo(String name, String value);

  public abstract HttpServerReturnType addResponseHeader(String name, String value);

  public abstract HttpServerReturnType delResponseHeader(String name);

  public abstract HttpServerReturnType setResponseContentType(String contentType);

  public abstract HttpServerReturnType getResponseHeader(String name, StringHolder value);

  public abstract HttpServerReturnType setResponseContentLength(int length);

  public abstract HttpServerReturnType getResponseContentLength(IntHolder length);

  public abstract HttpServerReturnType setResponseStatus(int status, String reason);

  public abstract HttpServerReturnType LogError(int level, String source, String message, boolean flag);

  public abstract HttpServerReturnType getConfigParameter(String name, StringHolder value);

  public abstract String BuildURL(String prefix, String suffix);

  /**
   * FormHandler reads the holder's array after each call and treats a returned count of zero or
   * less as the end of the body.
   */
  public abstract int ReadClient(HttpServerBufferHolder buffer);

  public abstract int WriteClient(byte[] data);

  public abstract int StartResponse();

  public abstract HttpServerReturnType RespondRedirect(String url);
}
