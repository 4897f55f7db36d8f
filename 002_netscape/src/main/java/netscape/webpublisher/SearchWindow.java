/*
 * Builds a search form in an internal window and turns it into a query for a search service on the
 * applet's host. The constructor lays the controls out from top to bottom, placing each one from
 * the bounds of the control above it, and makes this window the target of OK and Cancel.
 * performCommand dispatches those two commands. OK reads every criterion field and turns each
 * filled-in one into a query token. It joins the tokens with AND or OR, depending on the selected
 * radio button, and asks the browser to show the results page; either button then hides the
 * window.
 */
package netscape.webpublisher;

import java.applet.Applet;
import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.application.AWTCompatibility;
import netscape.application.Button;
import netscape.application.Font;
import netscape.application.InternalWindow;
import netscape.application.Rect;
import netscape.application.Target;
import netscape.application.TextField;
import netscape.application.View;
import netscape.util.Enumeration;
import netscape.util.Vector;

public class SearchWindow extends InternalWindow implements Target {
    /**
     * Layout spacing: leftMargin and topMargin set the origin of the first control, xPad separates
     * controls within a row, and yPad separates rows.
     */
    int leftMargin   = 10;
    int rightMargin  = 10;
    int topMargin    = 10;
    int bottomMargin = 10;
    int xPad         = 5;
    int yPad         = 5;

    TextField contentsLabel;
    TextField contentsField;
    Button propertiesCheckButton;
    Button fileContentsCheckButton;
    Button ok;
    Button cancel;

    Button matchSomeRadio;
    Button matchAllRadio;

    TextField propertiesLabel;
    TextField filetypeLabel;
    TextField filetypeField;
    TextField filenameLabel;
    TextField filenameField;
    TextField fileOwnerLabel;
    TextField fileOwnerField;
    TextField fileVersionLabel;
    TextField fileVersionField;
    TextField fileModifiedLabel;
    TextField modAfterLabel;
    TextField modBeforeLabel;
    TextField modAfterField;
    TextField modBeforeField;
    TextField fileCreatedLabel;
    TextField createdAfterField;
    TextField createdBeforeField;
    TextField currentlyAreLabel;
    Button lockedCheckButton;
    TextField lockedByUserField;
    Button invalidLinksCheckButton;
    /**
     * Spans the window's full width with a fixed height of 100; the OK and Cancel row is placed
     * below it.
     */
    RowRadio rowRadio;
    /**
     * Holds exactly the two match radio buttons; okPressed walks its subviews and casts each one
     * to Button, so no other kind of view may be added here.
     */
    View matchType;

    /**
     * Titles of the two radio buttons; okPressed compares the selected button's title with
     * matchAll to choose between AND and OR.
     */
    static String matchSome = "Match some";
    static String matchAll  = "Match all";

    /**
     * Unpacks the rectangle and delegates to the coordinate constructor.
     */
    public SearchWindow(Rect r, View v) {
        this(r.x, r.y, r.width, r.height, v);
    }

    /**
     * Controls are created in reading order because each position is computed from the bounds of
     * the control placed just before it; reordering the blocks shifts or overlaps the layout.
     */
    public SearchWindow(int x, int y, int w, int h, View rootView) {
        super(x,y,w,h);
        setRootView(rootView.rootView());
        // Zero-size starting rectangle at the top-left margin; matchType is placed at its bottom
        // plus yPad, which is (10, 15) with the default spacing.
        Rect bounds = new Rect(leftMargin, topMargin, 0, 0);

        matchSomeRadio = Button.createRadioButton(0,0,0,0);
        matchSomeRadio.setTitle(matchSome);
        matchSomeRadio.sizeToMinSize();

        matchAllRadio = Button.createRadioButton(0,0,0,0);
        matchAllRadio.setTitle(matchAll);
        matchAllRadio.sizeToMinSize();

        int newWidth = 0;

        // The group view takes the width of the wider radio title, so neither button is clipped.
        if(matchSomeRadio.width() > matchAllRadio.width())
            newWidth = matchSomeRadio.width();
        else
            newWidth = matchAllRadio.width();

        matchType = new View(bounds.x, 
                             bounds.y+bounds.height+yPad, 
                             newWidth,
                             matchSomeRadio.height() + matchAllRadio.height() + yPad);

        // Both radios start at (0,0); matchAllRadio keeps that spot and matchSomeRadio moves one
        // row down, so Match all appears above Match some.
        Rect b1 = matchSomeRadio.bounds();
        matchAllRadio.moveTo(b1.x, b1.y);
        matchType.addSubview(matchSomeRadio);
        matchSomeRadio.moveTo(b1.x, b1.y+b1.height+yPad);
        matchType.addSubview(matchAllRadio);
        addSubview(matchType);
        // Starts with Match some selected; okPressed maps that choice to OR.
        matchSomeRadio.click();

        b1 = matchType.bounds();
        contentsLabel = TextField.createLabel("File Contents:");
        Font f1 = contentsLabel.font();
        // style 1: bold
        contentsLabel.setFont(new Font(f1.name(), 1, f1.size()));
        // Placed directly under the radio group, with no extra yPad.
        contentsLabel.moveTo(b1.x, b1.y+b1.height);
        addSubview(contentsLabel);

        Rect contentsLabelBounds = contentsLabel.bounds();
    
        contentsField = new TextField(contentsLabelBounds.x+contentsLabelBounds.width+xPad,
                                      contentsLabelBounds.y, 
                                      0, 0);
        // The field is sized to fit the placeholder text and then cleared, so the empty field
        // still has a usable width; every text field in this window is sized the same way.
        contentsField.setStringValue("<default>");
        contentsField.sizeToMinSize();
        contentsField.setStringValue("");
        addSubview(contentsField);


        propertiesLabel = TextField.createLabel("Properties are:");
        Font f = propertiesLabel.font();
        propertiesLabel.setFont(new Font(f.name(), 1, f.size()));
        // Section labels stack in the left column, each one yPad below the label of the previous
        // row.
        propertiesLabel.moveTo(contentsLabelBounds.x, 
                               contentsLabelBounds.y+contentsLabelBounds.height+yPad);
        addSubview(propertiesLabel);

        Rect propertiesLabelBounds = propertiesLabel.bounds();
        
        filenameLabel = TextField.createLabel("File name:");
        filenameLabel.moveTo(propertiesLabelBounds.x, 
                             propertiesLabelBounds.y+propertiesLabelBounds.height+yPad);
        addSubview(filenameLabel);
        Rect filenameLabelBounds = filenameLabel.bounds();
        
        filenameField = new TextField(filenameLabelBounds.x+filenameLabelBounds.width+xPad,
                                      filenameLabelBounds.y,
                                      0, 0);
        filenameField.setStringValue("<default>");
        filenameField.sizeToMinSize();
        filenameField.setStringValue("");
        addSubview(filenameField);


        fileOwnerLabel = TextField.createLabel("File owner:");
        fileOwnerLabel.moveTo(filenameLabelBounds.x,
                              filenameLabelBounds.y+filenameLabelBounds.height+yPad);
        addSubview(fileOwnerLabel);
        Rect fileOwnerLabelBounds = fileOwnerLabel.bounds();

        fileOwnerField = new TextField(fileOwnerLabelBounds.x+fileOwnerLabelBounds.width+xPad,
                                            fileOwnerLabelBounds.y,
                                            0, 0);
        fileOwnerField.setStringValue("<default>");
        fileOwnerField.sizeToMinSize();
        fileOwnerField.setStringValue("");
        addSubview(fileOwnerField);

        fileVersionLabel = TextField.createLabel("File version:");
        fileVersionLabel.moveTo(fileOwnerLabelBounds.x,
                                fileOwnerLabelBounds.y+fileOwnerLabelBounds.height+yPad);
        addSubview(fileVersionLabel);
        Rect fileVersionLabelBounds = fileVersionLabel.bounds();

        fileVersionField = new TextField(fileVersionLabelBounds.x+fileVersionLabelBounds.width+xPad,
                                         fileVersionLabelBounds.y,
                                         0, 0);
        fileVersionField.setStringValue("<default>");
        fileVersionField.sizeToMinSize();
        fileVersionField.setStringValue("");
        addSubview(fileVersionField);

        fileModifiedLabel = TextField.createLabel("File modified:");
        modAfterLabel = TextField.createLabel("After");
        modBeforeLabel = TextField.createLabel("Before");
        modAfterField = new TextField();
        modBeforeField = new TextField();
        modAfterField.setStringValue("<default>");
        modAfterField.sizeToMinSize();
        modAfterField.setStringValue("");
        modBeforeField.setStringValue("<default>");
        modBeforeField.sizeToMinSize();
        modBeforeField.setStringValue("");
        // This label drops by one label height plus yPad so that it lines up with the After and
        // Before fields rather than with their headings, which sit on the row above.
        fileModifiedLabel.moveTo(fileVersionLabelBounds.x,
                                 fileVersionLabelBounds.y+fileVersionLabelBounds.height+yPad+modAfterLabel.height()+yPad);
        modAfterLabel.moveTo(fileVersionLabelBounds.x + fileModifiedLabel.width() + xPad,
                             fileVersionLabelBounds.y + fileVersionLabelBounds.height+yPad);
        Rect modAfterLabelBounds = modAfterLabel.bounds();
        // Replacing the width with the field's width makes the Before column start 3*xPad past the
        // end of the After field, not past the shorter After label.
        modAfterLabelBounds.width = modAfterField.width();
        modAfterField.moveTo(modAfterLabelBounds.x, modAfterLabelBounds.y+modAfterLabelBounds.height);
        modBeforeLabel.moveTo(modAfterLabelBounds.x+modAfterLabelBounds.width+3*xPad, modAfterLabelBounds.y);
        modBeforeField.moveTo(modAfterLabelBounds.x+modAfterLabelBounds.width+3*xPad, modAfterLabelBounds.y+modAfterLabelBounds.height);
        addSubview(fileModifiedLabel);
        addSubview(modAfterLabel);
        addSubview(modAfterField);
        addSubview(modBeforeLabel);
        addSubview(modBeforeField);
        Rect fileModifiedBounds = fileModifiedLabel.bounds();

        fileCreatedLabel = TextField.createLabel("File created:");
        createdAfterField = new TextField();
        createdBeforeField = new TextField();
        createdAfterField.setStringValue("<default>");
        createdAfterField.sizeToMinSize();
        createdAfterField.setStringValue("");
        createdBeforeField.setStringValue("<default>");
        createdBeforeField.sizeToMinSize();
        createdBeforeField.setStringValue("");
        fileCreatedLabel.moveTo(fileModifiedBounds.x,
                                fileModifiedBounds.y+fileModifiedBounds.height+yPad);
        // The created-date fields reuse the columns of the modified-date fields, so the two date
        // rows line up.
        createdAfterField.moveTo(modAfterField.x(), fileCreatedLabel.y());
        createdBeforeField.moveTo(modBeforeField.x(), fileCreatedLabel.y());
        addSubview(fileCreatedLabel);
        addSubview(createdAfterField);
        addSubview(createdBeforeField);
        Rect fileCreatedBounds = fileCreatedLabel.bounds();

        currentlyAreLabel = TextField.createLabel("Currently:");
        Font f2 = currentlyAreLabel.font();
        currentlyAreLabel.setFont(new Font(f2.name(), 1, f2.size()));
        currentlyAreLabel.moveTo(fileCreatedBounds.x,
                                 fileCreatedBounds.y+fileCreatedBounds.height+yPad);
        addSubview(currentlyAreLabel);
        Rect currentlyAreBounds = currentlyAreLabel.bounds();

        lockedCheckButton = Button.createCheckButton(currentlyAreBounds.x,
                                                     currentlyAreBounds.y+currentlyAreBounds.height+yPad,
                                                     0, 0);
        lockedCheckButton.setTitle("is locked by");
        lockedCheckButton.sizeToMinSize();
        addSubview(lockedCheckButton);
        Rect lockCheckButtonBounds = lockedCheckButton.bounds();
        
        // Sits to the right of the lock check button, on the same row.
        lockedByUserField = new TextField();
        lockedByUserField.setStringValue("<default>");
        lockedByUserField.sizeToMinSize();
        lockedByUserField.setStringValue("");
        lockedByUserField.moveTo(lockCheckButtonBounds.x + lockCheckButtonBounds.width + xPad,
                                 lockCheckButtonBounds.y);
        addSubview(lockedByUserField);

        invalidLinksCheckButton = Button.createCheckButton(lockCheckButtonBounds.x,
                                                           lockCheckButtonBounds.y+lockCheckButtonBounds.height+yPad,
                                                           0, 0);
        invalidLinksCheckButton.setTitle("has invalid links");
        invalidLinksCheckButton.sizeToMinSize();
        addSubview(invalidLinksCheckButton);
        Rect invalidLinksCheckButtonBounds = invalidLinksCheckButton.bounds();

        rowRadio = new RowRadio(invalidLinksCheckButtonBounds.x,
                                invalidLinksCheckButtonBounds.y+invalidLinksCheckButtonBounds.height+yPad,
                                width(), 100);
        addSubview(rowRadio);
        Rect rowRadioBounds = rowRadio.bounds();

        // OK and Cancel both report to performCommand through this window as their target, using
        // the command strings that performCommand tests for.
        ok = new Button(rowRadioBounds.x,
                        rowRadioBounds.y+rowRadioBounds.height+yPad,
                        0, 0);
        ok.setTitle("OK");
        ok.sizeToMinSize();
        ok.setCommand("okPressed");
        ok.setTarget(this);
        Rect okBounds = ok.bounds();
        addSubview(ok);

        cancel = new Button(okBounds.x+okBounds.width+xPad,
                            okBounds.y,
                            0, 0);
        cancel.setTitle("Cancel");
        cancel.sizeToMinSize();
        cancel.setCommand("cancelPressed");
        cancel.setTarget(this);
        addSubview(cancel);
    }

    /**
     * Builds and opens the search URL; only fields that are not empty add to the query, so a blank
     * form produces an empty NS-query value.
     */
    public void okPressed() {
        Enumeration e = null;
        Button curButt = null;
        String andOr = new String("UNKNOWN");

        // here we figure out if they set the match all / match some radio buttons
        e = matchType.subviews().elements();
        // If more than one button is selected, the last one read decides; if none is, andOr keeps
        // its initial text.
        while(e.hasMoreElements()) {
            curButt = (Button)e.nextElement();
            if(curButt.state() == true) 
                if(curButt.title() == SearchWindow.matchAll)
                    andOr = new String("AND");
                else
                    andOr = new String("OR");
        }

        // The request goes to the host of the applet's codebase, and the URL is always built with
        // http.
        try {
            Applet awtApplet = AWTCompatibility.awtApplet();
            AppletContext appletContext = awtApplet.getAppletContext();
    
            System.out.println(appletContext);
            URL codebase = awtApplet.getCodeBase();
    
            if( !codebase.getProtocol().equals( "http" ) ) {
                System.out.println( awtApplet.getCodeBase() );
                System.out.println( "error: protocol must be http" );
            }
    
            String hostname = codebase.getHost();
    
            // The results page and the collection are fixed parameters; the query is added last,
            // after all tokens have been joined.
            DecoratedURL pageURL = new DecoratedURL("http",hostname,"/ns-search");
            pageURL.add( "NS-search-page",  "results" );
            pageURL.add( "NS-collection",   "web_htm" );
    
            // now we start to put together the actual query
            String queryString = null;
            Vector tokens = new Vector();

            // Each filled-in criterion becomes one token, with the field text inserted unchanged
            // after its property prefix.
            if (!filenameField.isEmpty())
                tokens.addElement(new String("CM_PPATH<ENDS>" + filenameField.stringValue()));

            if (!fileOwnerField.isEmpty()) 
                tokens.addElement(new String("CM_OWNER=" + fileOwnerField.stringValue()));

            if (!fileVersionField.isEmpty())
                tokens.addElement(new String("CM_VERSION=" + fileVersionField.stringValue()));

            // When both dates are given they form a single token bounded on both sides, joined by
            // AND inside the token whatever the Match choice; a single date gives a one-sided
            // comparison.
            if (!modAfterField.isEmpty() && !modBeforeField.isEmpty()) 
                tokens.addElement(new String("(CM_MDATE>" + modAfterField.stringValue() + ")AND(" + "CM_MDATE<" + modBeforeField.stringValue() + ")"));
            else if (!modAfterField.isEmpty())
                tokens.addElement(new String("CM_MDATE>" + modAfterField.stringValue()));
            else if (!modBeforeField.isEmpty())
                tokens.addElement(new String("CM_MDATE<" + modBeforeField.stringValue()));

            if (!createdAfterField.isEmpty() && !createdBeforeField.isEmpty()) 
                tokens.addElement(new String("(CM_CDATE>" + createdAfterField.stringValue() + ")AND(" + "CM_CDATE<" + createdBeforeField.stringValue() + ")"));
            else if (!createdAfterField.isEmpty())
                tokens.addElement(new String("CM_CDATE>" + createdAfterField.stringValue()));
            else if (!createdBeforeField.isEmpty())
                tokens.addElement(new String("CM_CDATE<" + createdBeforeField.stringValue()));

            // A user name counts only when the lock box is checked; text in the user field on its
            // own adds nothing.
            if (lockedCheckButton.state() && !lockedByUserField.isEmpty()) 
                tokens.addElement(new String(
                            new String("(CM_LOCK_STAT=CM_LOCKED)AND(CM_LOCK_OWNER=" 
                                       + lockedByUserField.stringValue())
                            + ")"));
            else if (lockedCheckButton.state())
                tokens.addElement(new String("CM_LOCK_STAT=CM_LOCKED"));

            if (invalidLinksCheckButton.state())
                tokens.addElement(new String("CM_LINK_STAT=CM_LM_INVALID"));

            contentsField.isEmpty();

            // enumerate over all tokens and put them together into one lovely query
            e = tokens.elements();
            // The first token is wrapped in parentheses and each later one is prefixed with andOr;
            // for example, file name x and owner y with AND give (CM_PPATH<ENDS>x)AND(CM_OWNER=y).
            while(e.hasMoreElements()) {
                if(queryString != null) 
                    queryString = queryString.concat(andOr + "(" + (String)e.nextElement() + ")");
                else
                    queryString = new String().concat("(" + (String)e.nextElement() + ")");
            }
            // With no tokens, queryString is still null here, so it becomes an empty string before
            // it is added to the URL.
            if (queryString == null)
                queryString = "";
            queryString.replace(' ','+');

            pageURL.add("NS-query", queryString);
            URL target = new URL( pageURL.toString() );
            System.out.println(target);
            // Opens the results in the browser window or frame named user.
            appletContext.showDocument(target, "user");

        } catch (MalformedURLException e2) {
            System.out.println(e2);
        }
    }


    /**
     * Has nothing to undo; performCommand hides the window after this returns.
     */
    public void cancelPressed() {
    }

    /**
     * Receives the commands set on OK and Cancel; any other command string is ignored and leaves
     * the window open.
     */
    public void performCommand(String triggerString, Object parameter) {
        if(triggerString.equals("okPressed")) {
            okPressed();
            hide();
        }
        else if(triggerString.equals("cancelPressed")) {
            cancelPressed();
            hide();
        }
    }
}
