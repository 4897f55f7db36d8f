/*
 * Pairs a file path with a flag telling whether that file is version controlled; both are set once
 * in the constructor and only read afterwards.
 */
package netscape.webpublisher;

public class EditedFileInfo {
	private String filePath;
    private boolean versionControlled;

    public EditedFileInfo (String filePath, boolean versionControlled) {
        this.filePath = filePath;
        this.versionControlled = versionControlled;
    }

    public String path () {
        return this.filePath;
    }

    public boolean versionControlled () {
        return this.versionControlled;
    }
}
