/*
 * Masks typed input: the real characters are kept in actualValue while the field shows '*' for
 * each printable key.
 */
package netscape.webpublisher;

import netscape.application.KeyEvent;
import netscape.application.TextField;
import netscape.application.TextFilter;
import netscape.util.Vector;

public class PasswordField extends DlgEditField implements TextFilter
{
    private String actualValue;

    PasswordField(int x, int y, int w)
    {
        super(x, y, w);
        setFilter(this);
        actualValue = "";
    }

    public boolean acceptsEvent(Object obj, KeyEvent event, Vector vector)
    {
        if (event.isPrintableKey())
        {
          // The real character is kept, and the event's key is changed to '*' so that only the
          // mask reaches the displayed text.
          actualValue += (char) event.key;
          event.key = '*';
          return true;
        }
        else if (event.isBackspaceKey())
        {
          // Backspace removes the last stored character and does nothing when the stored value is
          // empty; every event is accepted.
          int length = actualValue.length();
          if (length > 0)
          {
            actualValue = actualValue.substring(0,length-1);
          }
          return true;
        }
        else
        {
          return true;
        }
    }

    public void setStringValue(String passwordString)
    {
      // Replaces the stored value outright and passes it to the field's display.
      actualValue = passwordString;
      super.setStringValue(actualValue);
    }

    public String passwordStringValue()
    {
      return actualValue;
    }
}
