// Stand-in for Netscape IFC (Internet Foundation Classes) FileChooser: the
// platform file dialog (java.awt.FileDialog) for opening or saving a file.
// directory() and file() are null when the user cancelled.
package netscape.application;

public class FileChooser {
    public static final int LOAD_TYPE = 0;
    public static final int SAVE_TYPE = 1;

    private java.awt.FileDialog dialog;
    private String directory, file;

    public FileChooser(RootView rootView, String title, int type) {
        java.awt.Frame frame = null;
        if (rootView != null && rootView.externalWindow() != null)
            frame = rootView.externalWindow().awtFrame();
        else if (rootView != null)
            frame = AWTCompatibility.awtFrameForView(rootView);
        if (frame == null)
            frame = new java.awt.Frame();
        dialog = new java.awt.FileDialog(frame, title,
                                         type == SAVE_TYPE ? java.awt.FileDialog.SAVE : java.awt.FileDialog.LOAD);
    }

    public void setDirectory(String directory) {
        dialog.setDirectory(directory);
    }

    public void setFile(String file) {
        dialog.setFile(file);
    }

    /** The chosen directory, ending with the file separator, or null. */
    public String directory() {
        return directory;
    }

    /** The chosen file name, or null. */
    public String file() {
        return file;
    }

    /** Shows the dialog and returns when the user has chosen or cancelled. */
    public void showModally() {
        dialog.setVisible(true);
        file = dialog.getFile();
        directory = file == null ? null : dialog.getDirectory();
        if (directory != null && !directory.endsWith(java.io.File.separator))
            directory += java.io.File.separator;
        dialog.dispose();
    }
}
