// Stand-in for Communicator's netscape.net.WebPubResource (web publishing
// client): a file or folder on a web-publishing server. Each operation is
// one HTTP/1.0 request to its URL with the user's Basic credentials and the
// header X-Web-Publishing; the answer is read by HTTPResponse.
package netscape.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

public abstract class WebPubResource
{
	protected URL			url;
	protected WPAuthentication	auth;
	protected WPVersionInfo		versionInfo;

	protected WebPubResource(URL url, WPAuthentication auth, WPVersionInfo versionInfo)
	{
		this.url = url;
		this.auth = auth;
		this.versionInfo = versionInfo;
	}

	/** Copies this resource on the server to dest (folders end with "/"). */
	public WPStatus copy(URL dest)
	{
		return request("COPY", new String[] { "New-URI", dest.getFile() }, null, null);
	}

	/** Moves (or renames) this resource on the server to dest. */
	public WPStatus move(URL dest)
	{
		return request("MOVE", new String[] { "New-URI", dest.getFile() }, null, null);
	}

	/**
	 * Sends method to this resource's URL with the version info, the upload
	 * file as body if any; a body answered with a code below 300 is written
	 * to the download file if any. When the server can't be reached the
	 * answer is an empty HTTPResponse (code 600).
	 */
	protected WPStatus request(String method, String[] headers, File upload, File download)
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			byte body[] = null;
			if (upload != null) {
				InputStream in = (InputStream) stream(upload, "Input");
				try {
					body = in.readAllBytes();
				} finally {
					in.close();
				}
			}
			HTTPResponse r = send(url, auth, method, withVersionInfo(headers), body, buf);
			if (download != null && r.getStatusCode() < 300) {
				OutputStream out = (OutputStream) stream(download, "Output");
				try {
					buf.writeTo(out);
				} finally {
					out.close();
				}
			}
			return r;
		} catch (IOException e) {
			System.err.println("WebPubResource: " + method + " " + url + ": " + e);
			return new HTTPResponse();
		}
	}

	/**
	 * The stream reading (kind "Input") or writing ("Output") local file f;
	 * in Navigator 3 the local files are the web-publishing plug-in's
	 * (netscape.webpub.WebPubFile, in the applet), reached through its streams.
	 */
	private static Object stream(File f, String kind) throws IOException
	{
		for (Class c = f.getClass(); c != null; c = c.getSuperclass())
			if (c.getName().equals("netscape.webpub.WebPubFile")) {
				try {
					return Class.forName("netscape.webpub.WebPubFile" + kind + "Stream", true, c.getClassLoader())
						.getConstructor(c).newInstance(f);
				} catch (java.lang.reflect.InvocationTargetException e) {
					if (e.getCause() instanceof IOException)
						throw (IOException) e.getCause();
					throw (RuntimeException) e.getCause();
				} catch (ReflectiveOperationException e) {
					throw new IOException(e.toString());
				}
			}
		return kind.equals("Input") ? new FileInputStream(f) : new FileOutputStream(f);
	}

	private String[] withVersionInfo(String[] headers)
	{
		if (versionInfo == null)
			return headers;
		String v[] = { "Version", versionInfo.getVersion(), "Label", versionInfo.getLabel(),
			       "Lock", versionInfo.getLock(), "Comments", versionInfo.getComments() };
		String all[] = new String[headers.length + v.length];
		System.arraycopy(headers, 0, all, 0, headers.length);
		for (int i = 0; i < v.length; i += 2) {
			all[headers.length + i] = v[i];
			try {
				all[headers.length + i + 1] = v[i + 1] == null ? null : URLEncoder.encode(v[i + 1], "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				all[headers.length + i + 1] = v[i + 1];
			}
		}
		return all;
	}

	/**
	 * Makes one request (headers as name, value pairs; null values left
	 * out) and reads the answer, its body into buf, or if buf is null into
	 * the answer's own buffer (getBody()).
	 */
	static HTTPResponse send(URL url, WPAuthentication auth, String method,
				 String[] headers, byte[] body, ByteArrayOutputStream buf) throws IOException
	{
		int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
		Socket s = new Socket(url.getHost(), port);
		try {
			s.setSoTimeout(60000);
			StringBuffer req = new StringBuffer();
			req.append(method).append(' ').append(url.getFile().length() == 0 ? "/" : url.getFile()).append(" HTTP/1.0\r\n");
			req.append("Host: ").append(url.getHost()).append(':').append(port).append("\r\n");
			req.append("X-Web-Publishing: 1\r\n");
			if (auth != null)
				req.append("Authorization: ").append(auth.getAuthentication()).append("\r\n");
			for (int i = 0; i < headers.length; i += 2)
				if (headers[i + 1] != null)
					req.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
			req.append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\n\r\n");
			OutputStream out = s.getOutputStream();
			out.write(req.toString().getBytes("ISO-8859-1"));
			if (body != null)
				out.write(body);
			out.flush();
			return new HTTPResponse(s.getInputStream(), buf, method.equals("PUT")).processResponse();
		} finally {
			s.close();
		}
	}
}
