package netscape.webpublisher;

import netscape.util.Vector;

////////////////////////////////////////////////////////////////////////////
//NOTES: just a simple list of services to manage the list of
//	LocalFile objects.  This implmentation is very simple, with the
//  general alorithm being a linear search
//////////////////////////////////////////////////////////

class LocalFileCache extends Vector {

/**
 * Returns the cached LocalFile with the same path, or adds a new one, so callers share one object
 * per path. The search is linear.
 */
LocalFile getLocalFile(String name) {
	LocalFile aFile = new LocalFile(name);

	//compare by path, since different URL strings for the same file
	//share one LocalFile
	String path = aFile.getPath();

	for (int i = 0; i < count(); i++) {
		if (((LocalFile)elementAt(i)).getPath().compareTo(path) == 0) {
		   WebPubView.debugPrint(3, "LocalFileCache found object for "+name
				   +" (returning existing object)");
		   return (LocalFile)elementAt(i);
		}
		//else keep looking
	}

	// if make it here, didn't find it, so return new one
	WebPubView.debugPrint(3, "LocalFileCache returning new LocalFile object for "+name);

	addElement(aFile);

	return aFile;
}

void removeLocalFile(String name) {
	// This object exists only to obtain the path in the same form getLocalFile compares.
	LocalFile aFile = new LocalFile(name);
	String path = aFile.getPath();

	for (int i = 0; i < count(); i++) {
		if (((LocalFile)elementAt(i)).getPath().compareTo(path) == 0) {
		   WebPubView.debugPrint(3, "LocalFileCache found object for "+name
				   +" (removing)");
		   // Only the first match is removed. getLocalFile never adds a second entry with the same
		   // path.
		   removeElementAt(i);
		   return;
		}
		//else keep looking
	}

	WebPubView.debugPrint(3, "LocalFileCache unable to found object "+name+" (for removal)");
	return;
}
}
