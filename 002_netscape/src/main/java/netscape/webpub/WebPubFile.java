package netscape.webpub;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * File whose operations go through native calls after asking the user. Read, write and execute
 * answers are cached per instance. Delete, rename and mkdir ask every time.
 */
public class WebPubFile extends File {

    private boolean readAuth = false;
    private boolean readAsked = false;
    private boolean writeAuth = false;
    private boolean writeAsked = false;
    private boolean executeAuth = false;
    private boolean executeAsked = false;

    public WebPubFile(String relativePath) {
	super(relativePath);
    }
    
    public WebPubFile(String directoryPath, String relativePath) {
	super(directoryPath, relativePath);
    }
    
    public WebPubFile(File directory, String relativePath) {
	super(directory, relativePath);
    }

    /**
     * Creates a WebPubFile from an existing File.
     */
    public WebPubFile(File f) {
	// Copies only the path, so the new object starts with nothing asked.
	this(f.getPath());
    }

    /**
     * Answers whether the file or directory can be read.
     */
    public boolean canRead() {
	// A denial throws SecurityException rather than returning false.
	checkRead();
	return canRead0();
    }

    private native boolean canRead0();

    /**
     * Answers whether the file or directory can be written.
     */
    public boolean canWrite() {
	checkWrite();
	// A file that does not exist is writable when its parent is. A new "/tmp/new.txt" checks
	// "/tmp".
	if (canWrite0()) {
	    return true;
	} else if (exists0()) {
	    return false;
	} else {
	    // Does not exist, check parent directory
	    String parent = getParent();
	    // A single-name relative path has no parent.
	    if (parent == null) {
		return false;
	    }
	    WebPubFile parentFile = new WebPubFile(parent);
	    return parentFile.canWrite0();
	}
    }

    private native boolean canWrite0();

    /**
     * Answers whether the file or directory exists.
     */
    public boolean exists() {
	// Asks nothing, unlike isFile and isDirectory.
	return exists0();
    }

    private native boolean exists0();

    /**
     * Answers whether the file is a normal file.
     */
    public boolean isFile() {
	checkRead();
	return isFile0();
    }

    private native boolean isFile0();

    /**
     * Answers whether the directory is a normal directory.
     */
    public boolean isDirectory() {
	checkRead();
	return isDirectory0();
    }
    
    private native boolean isDirectory0();

    /**
     * Gets the file's length.
     */
    public long length() {
	return length0();
    }

    private native long length0();

    /**
     * Gets the file's modification date.
     */
    public long lastModified() {
	checkRead();
	return lastModified0();
    }

    private native long lastModified0();

    /**
     * Deletes the underlying file or directory.
     */
    public boolean delete() {
	checkAccess(WebPubConfirmDialog.CONFIRM_DELETE);
	return delete0();
    }

    private native boolean delete0();

    /**
     * Renames the file.
     */
    public boolean renameTo(WebPubFile dest) {
	if (dest == null) {
	    throw new NullPointerException();
	}
	checkAccess(WebPubConfirmDialog.CONFIRM_RENAME);
	// Both ends are confirmed, the source as a rename and the destination as a write.
	dest.checkAccess(WebPubConfirmDialog.CONFIRM_WRITE);
	return renameTo0(dest);
    }

    private native boolean renameTo0(WebPubFile dest);

    /**
     * Makes a directory.
     */
    public boolean mkdir() {
	checkAccess(WebPubConfirmDialog.CONFIRM_MKDIR);
	return mkdir0();
    }

    public boolean mkdirs() {
	checkAccess(WebPubConfirmDialog.CONFIRM_MKDIR);
	// One prompt covers the whole chain, and mkdirsPriv creates parents without asking again.
	return mkdirsPriv();
    }

    public boolean edit() {
	try {
	    Vector exeVector = WebPub.exeForFile(getName());
	    if (exeVector == null) {
	    	return false;
	    }
	    // The file's path becomes the last argument of the editor command.
	    exeVector.addElement(getPath());
	    // Execute permission is asked for the program named by the first token, not for this file.
	    WebPubFile je = new WebPubFile((String)exeVector.firstElement());
	    je.checkExecute();
	    edit1(exeVector);

    	    return true;
	
    	} catch (IOException ioe) {
	    // Any IOException while loading the editor table surfaces as a denial.
	    throw new SecurityException(WebPubConfirmDialog.DENIED);
	}
    }

    private native void edit0();
    private native void edit1(Vector execName);

    private boolean mkdirsPriv() {
	// Tries directly first. On failure it creates the parent recursively and retries, stopping at
	// a path with no parent.
	if (mkdir0()) {
	    return true;
	}
	String parent = getParent();
	if (parent == null) {
	    return false;
	}
	WebPubFile pf = new WebPubFile(parent);
	if (pf.mkdirsPriv() && mkdir0()) {
	    return true;
	}
	return false;
    }

    private native boolean mkdir0();

    /**
     * Confirm 'read' access.
     */
    private void checkRead() {
    	// Marked asked before the dialog, so a dialog that throws leaves reads denied from then
    	// on.
    	if (!readAsked) {
	    readAsked = true;
	    // isDirectory0 only picks the prompt text and does not itself ask.
	    readAuth = confirm(isDirectory0() ? WebPubConfirmDialog.CONFIRM_READ_DIR : WebPubConfirmDialog.CONFIRM_READ);
	    }
	    if (!readAuth) {
		throw new SecurityException(WebPubConfirmDialog.DENIED);
	    }
    }

    private void checkExecute() {
	if (!executeAsked) {
	    executeAsked = true;
	    executeAuth = confirm(WebPubConfirmDialog.CONFIRM_EXECUTE);
	}
	if (!executeAuth) {
	    throw new SecurityException(WebPubConfirmDialog.DENIED);
	}
    }

    /**
     * Confirm 'write' access.
     */
    private void checkWrite() {
	checkWrite(WebPubConfirmDialog.CONFIRM_WRITE);
    }

    private void checkWrite(String prompt) {
	if (!writeAsked) {
	    writeAsked = true;
	    writeAuth = confirm(prompt);
	    // A granted write also grants read, so no separate read prompt follows. A denial leaves
	    // read untouched.
	    if (writeAuth) {
		readAuth = true;
		readAsked = true;
	    }
	}
	if (!writeAuth) {
	    throw new SecurityException(WebPubConfirmDialog.DENIED);
	}
    }

    private void checkAccess(String prompt) {
	//
	// Ask the user every time.
	//	
	if (!confirm(prompt)) {
	    throw new SecurityException(WebPubConfirmDialog.DENIED);
	}
    }

    private boolean confirm(String prompt) {
	// Fixed position. Blocks the calling thread until answered.
	return new WebPubConfirmDialog(200, 200, null, prompt, getPath())
		.confirm();
    }

}
