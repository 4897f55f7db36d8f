package netscape.webpublisher;

/**
 * Keep track of each file extension's external editor.
 */
public class EditorItemInfo {
    private String	fileExtension;
    private String	editorPath;

    private boolean useComposerDirectly;

	public EditorItemInfo (String fileExt, String editPath, boolean useComposerFlag) {
        this.fileExtension = fileExt;
        this.editorPath = editPath;

        this.useComposerDirectly = useComposerFlag;
    }
    public String fileExt () 			{ return this.fileExtension; }
    public String editorPath () 		{ return this.editorPath; }

    /**
     * Returns the useComposerDirectly flag set through the constructor or setUseCommunicator.
     */
    public boolean useCommunicator() 	{ return this.useComposerDirectly; }

    public void setFileExt (String in_fileExt) 			{ this.fileExtension = in_fileExt; }
    public void setEditorPath (String in_editorPath) 	{ this.editorPath = in_editorPath; }

    public void setUseCommunicator (boolean flag) 		{ this.useComposerDirectly = flag; }


    /**
     * All four tokens are two characters long. editCommandLine depends on this when it skips
     * either case using the lower-case token's length.
     */
    private static String file_token1 = "%f";
    private static String file_token2 = "%F";
    private static String url_token1  = "%u";
    private static String url_token2  = "%U";

    /**
     * Return true if the command string contains, '%u' or '%U', which is
     * the URL to the file, and indicates an absolute URL is required
     * rather than file path.
     */
    static public boolean commandContainsURLToken (String commandString)
    {
        int urlIndex1 = commandString.indexOf(url_token1);
        int urlIndex2 = commandString.indexOf(url_token2);
        // The larger index is -1 only when neither URL token is present.
        int max = Math.max(urlIndex1, urlIndex2);
        if (max != -1)
            return true;
        else
            return false;
    }

    /**
    * Parses the command string for '%f'/'%F' or '%u'/'%U' sequences and substitutes
    * the file path or file URL for the first kind found.
    * If none exists, the filepath is appended to the end of the command line.
    */
    static public String editCommandLine (String commandString, String filePath, String fileURL)
    {
        int fileIndex1 = commandString.indexOf(file_token1);
        int fileIndex2 = commandString.indexOf(file_token2);
        // If both %f and %F appear, the later one is replaced. Only that one occurrence is
        // substituted, and any others stay in the command.
        int fileIndex  = Math.max(fileIndex1, fileIndex2);

        int urlIndex1 = commandString.indexOf(url_token1);
        int urlIndex2 = commandString.indexOf(url_token2);
        int urlIndex  = Math.max(urlIndex1, urlIndex2);

        String finalCommandString = "";

        // A file token takes priority over a URL token, so the URL is used only when no %f or %F
        // is present.
        if (fileIndex == -1 && urlIndex == -1)
        {
            // if no token from user, append the filename to the end of the command line
            finalCommandString = commandString + " " + filePath;
        }
        else if (fileIndex != -1)
        {
            // For example, "edit %f -n" with "/tmp/a.html" gives "edit  /tmp/a.html  -n". Spaces
            // are added even where some already exist.
            String s1 = commandString.substring(0, fileIndex);
            s1 += " ";
            s1 += filePath;
            s1 += " ";
            s1 += commandString.substring(fileIndex+file_token1.length());

            // we need to ensure a space on each side of the path, that's it.
            finalCommandString = s1;
        }
        else // if (urlIndex != -1)
        {
            String s1 = commandString.substring(0, urlIndex);
            s1 += " ";
            s1 += fileURL;
            s1 += " ";
            s1 += commandString.substring(urlIndex+url_token1.length());

            // we need to ensure a space on each side of the path, that's it.
            finalCommandString = s1;
        }

        return finalCommandString;
    }

}
