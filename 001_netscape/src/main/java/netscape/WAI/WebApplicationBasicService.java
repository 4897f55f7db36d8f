/*
 * Service contract whose single entry point handles one server request.
 */
package netscape.WAI;

public abstract interface WebApplicationBasicService extends WebApplicationService
{
  public abstract int Run(HttpServerRequest request);
}
