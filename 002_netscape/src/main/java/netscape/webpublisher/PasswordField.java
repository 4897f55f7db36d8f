/*
 * Keeps a password field's real text apart from the text it shows. The key filter applies each
 * printable, backspace or delete key to a private string at the current selection, then turns
 * printable keys into '*' before the field inserts them.
 */
package netscape.webpublisher;

import netscape.application.KeyEvent;
import netscape.application.Range;
import netscape.application.TextField;
import netscape.application.TextFilter;
import netscape.util.Vector;

public class PasswordField extends DlgEditField implements TextFilter
{
    /**
     * The real text, kept in step with the field by using selectedRange positions as indexes into
     * it.
     */
    private String actualValue;

    PasswordField(int x, int y, int w)
    {
        super(x, y, w);
        setFilter(this);
        actualValue = "";
    }

    public boolean acceptsEvent(Object obj, KeyEvent event, Vector vector)
    {
        // the key acts on the selection, or at the insertion point
        Range selection = selectedRange();
        int start = selection.index, end = selection.index + selection.length;
        if (event.isPrintableKey())
        {
          actualValue = actualValue.substring(0,start) + (char) event.key + actualValue.substring(end);
          // Changing the key after it is recorded makes the field insert '*', so typing "ab" shows
          // "**".
          event.key = '*';
          return true;
        }
        else if (event.isBackspaceKey() || event.isDeleteKey())
        {
          if (start == end)
          {
            // With no selection, backspace widens the range one character back and delete one
            // character forward, both kept within the string.
            if (event.isBackspaceKey())
              start = Math.max(start-1, 0);
            else
              end = Math.min(end+1, actualValue.length());
          }
          actualValue = actualValue.substring(0,start) + actualValue.substring(end);
          return true;
        }
        else
        {
          // Other keys pass through unchanged and leave the real text as it is.
          return true;
        }
    }

    public void setStringValue(String passwordString)
    {
      actualValue = passwordString;
      super.setStringValue(actualValue);
    }

    public String passwordStringValue()
    {
      return actualValue;
    }
}
