/*
 * Writes a local file through native methods, once WebPubFile.canWrite has obtained the user's
 * write permission. Both array write forms go through writeBytes, and finalize closes the stream.
 */
package netscape.webpub;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class WebPubFileOutputStream extends OutputStream {

    private short fd;

    public WebPubFileOutputStream(String path) throws IOException {
	this(new WebPubFile(path));
    }

    public WebPubFileOutputStream(WebPubFile file) throws IOException {
	if (file == null) {
	    throw new NullPointerException();
	}
	String path = file.getPath();
	
	// For a file that does not exist yet, canWrite checks whether its parent directory is
	// writable. A denial throws SecurityException.
	if (!file.canWrite()) {
	    throw new FileNotFoundException(path);
	}
	System.out.println("creating ostm: " + path);
	try {
	    open(path);
	} catch (IOException e) {
		// An open failure is printed and rethrown as FileNotFoundException naming the path.
		System.out.println(""+e);
	    throw new FileNotFoundException(path);
	}
    }

    private native void open(String path) throws IOException;

    public native void write(int b) throws IOException;

    private native void writeBytes(byte b[], int off, int len) throws IOException;

    public void write(byte b[]) throws IOException {
	writeBytes(b, 0, b.length);
    }

    public void write(byte b[], int off, int len) throws IOException {
	writeBytes(b, off, len);
    }

    public native void close() throws IOException;

    protected void finalize() throws IOException {
	close();
    }
}
