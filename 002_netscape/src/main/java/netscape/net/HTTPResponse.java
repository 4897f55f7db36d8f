package netscape.net;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
	<CODE>HTTPResponse</CODE> handles
	 receiving any server's reply to an HTTP request.  This includes
	the HTTP version, return code, any reported headers, the object
	returned by the server (if any), and methods for parsing this
	object returned by the server.
 */

public
class	HTTPResponse implements WPStatus {


protected	int	   		returncode;
protected	String 			returnMessage = new String("");
protected	ByteArrayOutputStream	body = new ByteArrayOutputStream();
protected	Properties		headers;
protected	String			protocol = new String("");
protected	String			headerString = new String("");
protected	boolean			saveBodyInFile=false;
protected	File			saveFile;
protected	OutputStream    	outstream;
protected	boolean			saveBodyInBuffer=false;
protected	ByteArrayOutputStream	saveBuffer;
protected	boolean			valid = false;
protected	WPIndexResource		indexResource;
protected	InputStream		is;
protected	URL			newURL ;
protected	BufferedReader		br;
private static final boolean debugThis = false;
/**
	Creates an empty HTTPResponse object, to be subsequently filled by the 
	client communicating with a server.
 */
public HTTPResponse()
{
	valid = false;
	returncode = 600;
}

	/**
	Creates a new HTTPResponse object, filled by given HTTP server response.
	 */
public HTTPResponse(InputStream instream, OutputStream saveFileStream, boolean isPUT)
{
	headers = new Properties();
	if (null != saveFileStream) {
		saveBodyInFile = true;
	}
	outstream = saveFileStream;
	is = instream;
}


public HTTPResponse(InputStream instream, ByteArrayOutputStream saveBuffer, boolean isPUT)
{
	headers = new Properties();
	if (null != saveBuffer) {
		saveBodyInBuffer = true;
	}
	this.saveBuffer = saveBuffer;
	is = instream;
}


/**
	Processes given HTTP server response, saving protocol, return code,
	headers and remaining body, and parses any body.
 */
public HTTPResponse processResponse()
{
	try {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
		readResponseCode(reader);
		if (returncode < 300)
		{
			// Success: process headers and body, if any
			readHeaders(reader);
			readBody(reader);
			parseBody();
		} else if (returncode < 400) {
			// Redirection: the new location is given in the headers
			readHeaders(reader);
			String location = getHeaderValue("Location");
			if (location != null) {
				String stringURL = new String(location);
				try {
			          	 newURL = new URL(stringURL);
			          } catch(MalformedURLException e) {
			          	System.out.println("HTTPResponse: MalformedURLException while creating URL "+e.toString());
			          }
			}
		}
	}
	catch (IOException e) {
		System.err.println("HTTPResponse: Error receiving response from server");
		valid = false;
		returncode = 600;
	}
	return this;
}

private int read_ex(BufferedReader br, char[] buffer, int buffer_size,int current_length) throws IOException {
	int read_length=0;
	try { 
		read_length = br.read(buffer, 0, buffer_size);
	} catch (IOException ioe) {
		/* A failed read after the full Content-Length has arrived is treated as end of data */
		if (current_length==getContentLength())
			return -1;
		throw ioe;
	}
	return read_length;
}

/**
	Hook for subclasses to parse this object's data: does nothing here
 */
protected 
void  parseBody()
{
}


/**
	Extracts HTTP version and status code from first line of server's data
 */
protected
void readResponseCode(BufferedReader in) throws IOException
{
	String s = in.readLine();
	String tempString = new String();
	if (s == null || s.length() == 0)
		throw new IOException();
	try {
		int spIndex = s.indexOf(" ");
		protocol = s.substring(0, spIndex);
		s = s.substring(spIndex+1);
		spIndex = s.indexOf(" ");
		if (spIndex == -1)
			spIndex = s.length();
		tempString = s.substring(0, spIndex);
		s = s.substring(spIndex+1);
		returnMessage = s.substring(0, s.length());
	}
	catch (StringIndexOutOfBoundsException e) {
		//don't interrupt the return code number being extracted
	}
	try {
		returncode = Integer.valueOf(tempString);
		valid = true;
	} catch (NumberFormatException e) {
		returncode = 600;
		returnMessage = new String("Internal Error");
		valid = false;
	}
}


/**
	Extracts all headers from server's response and saves them
 */
protected
void readHeaders(BufferedReader in) throws IOException
{
	for (String s; (s = in.readLine()) != null && s.length() != 0 ; )
	{
	   int ind = s.indexOf(":");
	   if (ind != -1) {
	      String key = s.substring(0, ind).toLowerCase();
	      String value= s.substring(ind+1).trim();

		headers.put(key,value);
	   }
	}
}


/**
	Reads all data remaining in given reader and saves it to the file stream,
	the given buffer or the internal buffer.
 */
protected
void	readBody( BufferedReader bin ) throws IOException
{
	if (saveBodyInFile) {
		saveBodyToFile(bin);
	} else if (saveBodyInBuffer) {
		saveBodyToBuffer(bin);
	} else {
		saveBodyToInternalBuffer(bin);
	}
}

private void saveBodyToFile(BufferedReader bin) throws IOException {
	char buf[] = new char[1024];
	int buf_size = buf.length;
	int input;
	int length_read=0;

	BufferedWriter out = new BufferedWriter(new OutputStreamWriter(outstream, "ISO-8859-1"));
	
	while ((input = read_ex(bin, buf, buf_size,length_read)) != -1)
	{
	   try {
	   	out.write(buf, 0, input);
		length_read += input;
	   } catch (IOException ioe) {
	   	System.err.println("HTTPResponse: IOException -  While writing to local file.");
	   	System.err.println("###Exception is:"+ioe.getMessage());
		try {
			out.close();
		}catch (IOException ioe1) {
		}
		throw ioe;
	   }
	}
	try {
		out.close();
	} catch (IOException e1) {
		System.err.println("HTTPResponse: IOException -  can't close local file outstream.");
	}
}
	
private void saveBodyToBuffer(BufferedReader bin) throws IOException {
	char buf[] = new char[1024];
	int buf_size = buf.length;
	int input;
	int length_read=0;

	BufferedWriter out = new BufferedWriter(new OutputStreamWriter(saveBuffer, "ISO-8859-1"));

	while ((input = read_ex(bin, buf, buf_size,length_read)) != -1)
	{
	    try {
		out.write(buf, 0, input);
		length_read += input;
	   } catch (Exception ioe) {
	   	System.err.println("HTTPResponse: Exception -  While writing to buffer.");
		System.err.println("###Exception is:"+ioe.getMessage());
		try {
			out.close();
		}catch (IOException ioe1) {
		}
		throw new IOException(ioe.getMessage());
	   }
	}

	try {
		out.close();
	} catch (IOException e) {
		System.err.println("HTTPResponse: IOException when closing buffer stream.");
	}

}

private final int MAX_INTERNALBUFFERSIZE = 8192;
private void saveBodyToInternalBuffer(BufferedReader bin) throws IOException {

	char buf[] = new char[1024];
	int buf_size = buf.length;
	int input;
	int length_read=0;

	BufferedWriter out = new BufferedWriter(new OutputStreamWriter(body, "ISO-8859-1"));

	while ((input = read_ex(bin, buf, buf_size,length_read)) != -1)
	{
	    length_read += input;
	    if (length_read > MAX_INTERNALBUFFERSIZE) {
	    	// saved so much that the internal buffer size is exceeded.
	    	// log error and popout with exception
	    	System.err.println("HTTPResponse: Data from server exceeded limit "+MAX_INTERNALBUFFERSIZE+" bytes for internal buffer.");
	    	try {
			out.close();
		}catch (IOException ioe1) {
		}
	    	
	    	throw new IOException("Internal buffer size limit "+MAX_INTERNALBUFFERSIZE+" bytes exceeded.");
	    }
	    try {
		out.write(buf, 0, input);
	   } catch (Exception ioe) {
	   	System.err.println("HTTPResponse: Exception -  While writing to buffer.");
		System.err.println("###Exception is:"+ioe.getMessage());
		try {
			out.close();
		}catch (IOException ioe1) {
		}
		throw new IOException(ioe.getMessage());
	   }
	}

	try {
		out.close();
	} catch (IOException e) {
		System.err.println("HTTPResponse: IOException when closing internal buffer stream.");
	}
}

public 
String	getHeaderValue(String key)
{
	String key2 = key.toLowerCase();
	return headers.getProperty(key2);
}


	/**
	Return entire message body
 */
public 
String	getBody()
{
	return body.toString();
}


        /**
         Return the header string
         */
        public
        String  getHeaderString()
        {
                        return headerString;
        }

	/**
	Return the protocol of the response
 */
public 
String	getProtocol()
{
	return protocol;
}


	public
	int	getContentLength()
	{
		String len = getHeaderValue("Content-length");
		if (len != null) {
			try {
				return Integer.valueOf(len).intValue();
			} catch (NumberFormatException e) {
				return -1;
			}
		} else {
			return -1;
		}
	}


	public boolean isValidHTTPResponse() {
		return valid;
	}

	public int getStatusCode()
	{
		return returncode;
	}

	public String getStatusString() {
		return returnMessage;
	}
public URL getNewURL() {
	return newURL;
}

public Properties getHeaders() {
	return headers;
}
}
