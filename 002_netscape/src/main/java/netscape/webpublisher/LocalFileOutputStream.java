/*
 * Opens a FileOutputStream on the given File; any failure to open it surfaces as IOException.
 */
package netscape.webpublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalFileOutputStream extends FileOutputStream {

    public LocalFileOutputStream(File file) throws IOException {
		super(file);
    }
}
