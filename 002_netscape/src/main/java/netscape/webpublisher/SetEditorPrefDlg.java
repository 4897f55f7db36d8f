/*
 * Dialog for entering one editor preference: a file extension plus either an editor path or a
 * checkbox that selects Communicator instead. Callers must call setMode before showing it, because
 * mode decides whether becomeVisible clears the fields or fills them from the entry selected in
 * editorPrefsDlg. It also decides whether onOK adds a new EditorItemInfo or replaces that selected
 * entry. The browse button fills the path from a FileChooser, and the checkbox switches the path
 * field between editable and greyed out.
 */
package netscape.webpublisher;

import java.awt.AWTError;

import netscape.application.Button;
import netscape.application.Color;
import netscape.application.FileChooser;
import netscape.application.Target;
import netscape.i18n.application.i18nApplication;

public class SetEditorPrefDlg extends TwoEditDlg implements Target {
	/**
	 * Holds ADD_MODE or EDIT_MODE as set by setMode. With any other value, becomeVisible and onOK
	 * print a console message and skip their mode-specific work.
	 */
	int mode;

	public static final int ADD_MODE = 1;
	public static final int EDIT_MODE = 2;
	
	Button browseButton;
	Button useCommunicatorButton;

	DlgTextField instrLine1;
	DlgTextField instrLine2;
	DlgTextField instrLine3;

	SetEditorPrefDlg(WebPubView MainView) {
		super();
		contentWidth = 426;
		contentHeight = 140;
		setBaseURL(MainView.baseURL());
		super.init(MainView, i18nApplication.getUIString("setEditorPrefFileExtLabel"), i18nApplication.getUIString("setEditorPrefEditorPathLabel") );
		setTitle(i18nApplication.getUIString("setEditorPrefDlgTitle"));

		setStringValue1("");
		setStringValue2("");
		
		//-- Add "browse" button for local files
		okButton.setTitle(i18nApplication.getUIString("setEditorPrefOkButtonTitle"));
		// The button width is the bold-font width of its label plus 8 px padding on each side. For
		// example, a 60 px label gives a 76 px button.
		int browseButtonWidth = DialogWindow.boldFont().fontMetrics().stringWidth(i18nApplication.getUIString("browseFilesButtonLabel"));
		browseButtonWidth += 8*2;
		// The path field shrinks by the button width, and the button starts at the field's new
		// right edge. Together they fill the field's original width.
		editField2.sizeBy( -browseButtonWidth, 0);
		browseButton = new Button( editField2.bounds.x+editField2.width(), editField2.bounds.y, browseButtonWidth, editFieldHeight);
		browseButton.setFont(DialogWindow.buttonFont());
		browseButton.setTitle(i18nApplication.getUIString("browseFilesButtonLabel"));
		browseButton.setCommand("browseLocalFiles");  browseButton.setTarget(this);
		if (!WebPubView.browserIsCommunicator() )
			browseButton.setEnabled(false);
		contentView().addSubview(browseButton);
		//--

		//-- Add "use Communicator" checkbox, which will grey out the Editor path field.
		useCommunicatorButton = Button.createCheckButton( editField2.bounds.x, editField2.bounds.y + 13 + 10, 
					editField1.width(), editFieldHeight);
		useCommunicatorButton.setFont(DialogWindow.plainFont());
		useCommunicatorButton.setTitle(i18nApplication.getUIString("setEditorPrefUseCommunicator"));
		useCommunicatorButton.setCommand("useCommunicator");
		useCommunicatorButton.setTarget(this);
		contentView().addSubview(useCommunicatorButton);
		//--
		
		instrLine1 = new DlgTextField(13, useCommunicatorButton.bounds.y + 13+10, contentWidth-26, editFieldHeight);
		instrLine1.setStringValue(i18nApplication.getUIString("setEditorPrefInstrLine1"));
		contentView().addSubview(instrLine1);
		
		instrLine2 = new DlgTextField(13, instrLine1.bounds.y + 13+5, contentWidth-26, editFieldHeight);
		instrLine2.setStringValue(i18nApplication.getUIString("setEditorPrefInstrLine2"));
		contentView().addSubview(instrLine2);

		instrLine3 = new DlgTextField(13, instrLine2.bounds.y + 13+5, contentWidth-26, editFieldHeight);
		instrLine3.setStringValue(i18nApplication.getUIString("setEditorPrefInstrLine3"));
		contentView().addSubview(instrLine3);
		
		setFocusField(editField1);
	}

	public void becomeVisible() {
		if (mode == ADD_MODE) {
		    editField1.setStringValue("");  // No default value!
		} else if (mode == EDIT_MODE) {
		    // EDIT_MODE copies both values from the entry currently selected in editorPrefsDlg.
		    // ADD_MODE clears only the extension field.
		    editField1.setFieldStringValue(mainView().editorPrefsDlg.selectedFileExt());
		    editField2.setFieldStringValue(mainView().editorPrefsDlg.selectedEditorPath());
		} else {
		    System.out.println("Unexpected mode ( " +mode+ " ) for SetEditorPrefDlg! -- no action");
		}
		super.becomeVisible();
	}
	
	protected void onOK(Object source) {
	    EditorItemInfo tmpItem;
	    String editorPath;
	    String fileString = editField1.fieldStringValue();
	    boolean usingCommunicator;
	    
	    // Only one leading dot is removed, so ".html" is stored as "html".
	    if ( fileString.startsWith(".") ) {
	        fileString = fileString.substring(1);
	    }
	    //-- Make sure there are no , ; or spaces in user-entered
	    //   file extension
	    if ( (fileString.indexOf(",") != -1) ||
	    	 (fileString.indexOf(";") != -1) ||
	    	 (fileString.indexOf(" ") != -1) ) {
	    	// Input such as "htm,html" or "htm html" ends here: no item is built and settings are
	    	// not saved.
	    	ErrorDlg tmpErrDlg = new ErrorDlg(
	    		mainView(), 
	    		i18nApplication.getUIString("setEditorPrefErrDlgTitle"),
	    		i18nApplication.getUIString("setEditorPrefErrDlgLine1"),
	    		i18nApplication.getUIString("setEditorPrefErrDlgLine2"),
	    		i18nApplication.getUIString("setEditorPrefErrDlgLine3") );
	    	tmpErrDlg.becomeVisible();
	    	return;
	    }
	    //--
	    
		editorPath = editField2.fieldStringValue();
		// The path text is read whatever the checkbox state, and both are stored together in the
		// item.
		usingCommunicator = useCommunicatorButton.state();
		tmpItem = new EditorItemInfo(fileString, editorPath, usingCommunicator);
		if (mode == ADD_MODE) {
		    mainView().editorPrefsDlg.addEditorItem(tmpItem);
		} else if (mode == EDIT_MODE) {
		    mainView().editorPrefsDlg.replaceSelectedEditorItem(tmpItem);
		} else {
		    System.out.println("Unexpected mode ( " +mode+ " ) for SetEditorPrefDlg! -- no action");
		}
		// Settings are saved after every accepted entry, including when mode is unexpected and
		// nothing was added or replaced.
		mainView().saveUserSettings();
	}
	
	/**
	 * Must be called before becomeVisible and onOK, since both branch on mode.
	 */
	public void setMode(int aMode) {
	    mode = aMode;
	}
	
	public void performCommand(String command, Object argument) {
		if (command.equals("browseLocalFiles") ) {		
			try {
				FileChooser chooser = new FileChooser(rootView(), "Publish File", 0);
				chooser.showModally();
				// The full path is the chooser's directory string followed by its file name. A
				// cancelled chooser leaves one of them null, and the field stays unchanged.
				String pubPathString = chooser.directory() + chooser.file();
				if (chooser.directory() == null || chooser.file() == null) {
				    return;
				}
				editField2.setFieldStringValue(pubPathString);
			}
			catch (AWTError awte) {
				System.out.println("File browse is not implement yet");
				ErrorDlg tmpDlg = new ErrorDlg( mainView(), 
												i18nApplication.getUIString("noFileChooserErrorDlgTitle"),
												i18nApplication.getUIString("noFileChooserErrorLine1"),
												i18nApplication.getUIString("noFileChooserErrorLine2"),
												i18nApplication.getUIString("noFileChooserErrorLine3") );
				tmpDlg.becomeVisible();
				return;
			}
        } else if (command.equals("useCommunicator")) {
            // When checked, the path field becomes read-only, unselectable and grey, shows the
            // Communicator label and disables browsing. Unchecking restores editing, the white
            // background and the browse button but does not clear the label text.
            if (useCommunicatorButton.state()) {
                ((netscape.application.TextField)editField2).setEditable(false);
                ((netscape.application.TextField)editField2).setSelectable(false);
                editField2.setStringValue(i18nApplication.getUIString("setEditorPrefCommunicatorLabel"));
            
                ((netscape.application.TextField)editField2).setBackgroundColor(WebPubView.generalGrey);
                browseButton.setEnabled(false);
            } else {
                ((netscape.application.TextField)editField2).setEditable(true);
                ((netscape.application.TextField)editField2).setSelectable(true);
                ((netscape.application.TextField)editField2).setBackgroundColor(Color.white);
                browseButton.setEnabled(true);
            }
		} else {
		    // Other commands, such as the dialog's own buttons, are handled by TwoEditDlg.
		    super.performCommand(command, argument);
		}
	}
}
