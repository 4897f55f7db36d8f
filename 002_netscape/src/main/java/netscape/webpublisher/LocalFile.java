package netscape.webpublisher;

import netscape.webpub.WebPubFile;

////////////////////////////////////////////////////////////////////////////
//
//	IMPLEMENTATION NOTES
//
//  The LocalFile object stores information about a file on the local filesystem
//  where the filenames will be saved and loaded.
//
/////////////////////////////////////////////////////////

public class LocalFile extends WebPubFile {
	/**
	 * LocalFileCache compares instances by getPath() of this path.
	 */
	LocalFile(String p) { super(p); };
}
