/*
 * Reads a local file through native methods, after WebPubFile.canRead has asked the user for read
 * permission. The native open prepares the file, and the array read forms both go through
 * readBytes. finalize closes the stream.
 */
package netscape.webpub;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WebPubFileInputStream extends InputStream {

    private short fd;

    public WebPubFileInputStream(String fileString) throws FileNotFoundException {
	this(new WebPubFile(fileString));
    }

    public WebPubFileInputStream(WebPubFile file) throws FileNotFoundException {
	if (file == null) {
	    throw new NullPointerException();
	}
	String path = file.getPath();

	// canRead can show the confirm dialog and throws SecurityException on denial; a plain false
	// becomes FileNotFoundException.
	if (!file.canRead()) {
	    throw new FileNotFoundException(path);
	}

	try {
	    open(path);
	} catch (IOException e) {
		System.out.println(""+e);
	    // A failed native open is printed, then reported as FileNotFoundException with the path.
	    throw new FileNotFoundException(path);
	}
    }

    private native void open(String path) throws IOException;
    
    public native int read() throws IOException;

    private native int readBytes(byte b[], int off, int len)
	throws IOException;

    public int read(byte b[]) throws IOException {
	return readBytes(b, 0, b.length);
    }

    public int read(byte b[], int off, int len) throws IOException {
	return readBytes(b, off, len);
    }

    public native int available() throws IOException;

    public native void close() throws IOException;

    protected void finalize() throws IOException {
	close();
    }
}
