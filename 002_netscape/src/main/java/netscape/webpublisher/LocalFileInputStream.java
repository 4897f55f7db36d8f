/*
 * Opens a FileInputStream on the given File; a missing or unreadable file throws
 * FileNotFoundException.
 */
package netscape.webpublisher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LocalFileInputStream extends FileInputStream {
    public LocalFileInputStream(File file) throws FileNotFoundException {
	super(file);
    }
}
