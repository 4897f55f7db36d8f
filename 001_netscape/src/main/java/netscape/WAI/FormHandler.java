/*
 * Collects HTML form fields from a server request into a table that maps each field name to a
 * Vector of its values. The constructor runs three steps in order: it reads CONTENT_LENGTH, reads
 * that many bytes of posted body, then splits the body into name=value pairs. The first step that
 * fails clears the valid flag and skips the rest. ParseQueryString can later add the QUERY_STRING
 * pairs to the same table.
 */
package netscape.WAI;

import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.StringHolder;

public class FormHandler
{
  private boolean _isValid;
  private int _contentLength;
  private String _postData;
  private Hashtable _container;
  private HttpServerRequest _req;

  public FormHandler(HttpServerRequest aRequestObject)
  {
    this._req = aRequestObject;
    this._isValid = true;
    this._contentLength = 0;
    this._postData = null;
    this._container = new Hashtable();

    this._isValid = SetContentLength(aRequestObject);
    if (IsValid()) {
      this._isValid = ReadPostData(aRequestObject);
      if (IsValid())
        this._isValid = Parse(this._postData, this._contentLength);
    }
  }

  /**
   * Appends value to the list for key and keeps duplicates in arrival order, so "a=1&a=2" gives a
   * -> [1, 2]. Returns false and stores nothing when either argument is null.
   */
  private boolean Add(String key, String value)
  {
    boolean ok = true;
    if ((key == null) || (value == null)) {
      ok = false;
    } else {
      if (this._container.containsKey(key)) {
        Vector currentParam = (Vector)this._container.get(key);
        currentParam.addElement(value);
        this._container.put(key, currentParam);
      }
      else
      {
        Vector vp = new Vector(1);
        vp.addElement(value);
        this._container.put(key, vp);
      }

    }

    return ok;
  }

  /**
   * Returns the live table held in the field, so changes made by the caller show up in this
   * handler.
   */
  public Hashtable GetHashTable()
  {
    return this._container;
  }

  public String GetQueryString()
  {
    StringHolder qs = new StringHolder();

    String qsValue = null;

    // Returns null when the server reports failure for QUERY_STRING.
    if (this._req.getRequestInfo("QUERY_STRING", qs) == HttpServerReturnType.Success)
    {
      qsValue = new String(qs.value);
    }
    return qsValue;
  }

  public boolean IsValid()
  {
    return this._isValid;
  }

  private boolean Parse(String aSource, int aSourceLength)
  {
    boolean ok = true;

    // Only the first aSourceLength characters are parsed, capped at the string's real length.
    aSourceLength = Math.min(aSourceLength, aSource.length());
    String data = aSource.substring(0, aSourceLength);
    String dataCopy = aSource.substring(0, aSourceLength);
    String keyDelimiter = "=";
    String pairDelimiter = "&";
    final char PAIR_DELIMITER = '&';

    if (data != null) {
      // make sure the last pair is terminated by a delimiter
      if ((dataCopy.length() == 0) || (dataCopy.charAt(dataCopy.length() - 1) != PAIR_DELIMITER)) {
        dataCopy = data.concat(pairDelimiter);
      }
      // Each pass takes the text from pos up to the next '=' as the key, and the text up to the
      // following '&' as the value. For "a=1&b=2" this gives a/1 with pos moving to 4, then b/2
      // with pos at 8, which ends the loop.
      boolean more = true;
      for (int pos = 0; (more) && (pos < aSourceLength); ) {
        int aIndex = dataCopy.indexOf(keyDelimiter, pos);
        if (aIndex != -1)
        {
          int bIndex = dataCopy.indexOf(pairDelimiter, aIndex + 1);
          if (bIndex != -1)
          {
            String ckey = dataCopy.substring(pos, aIndex);
            String cvalue = dataCopy.substring(aIndex + 1, bIndex);

            if (ckey == null) {
              ok = false;
              more = false;
            }
            if (cvalue == null) {
              cvalue = "";
            }
            pos = bIndex + 1;

            try
            {
              // Both key and value are unescaped before storing. A malformed escape such as "%zz"
              // makes Integer.parseInt throw, which the catch below turns into a failure.
              if (!Add(UrlUnescape(ckey), UrlUnescape(cvalue))) {
                ok = false;
                more = false;
              }

            }
            catch (Exception ex)
            {
              ok = false;
              more = false;
            }
          }
          else
          {
            // An '=' with no '&' after it ends the loop without marking failure.
            more = false;
          }
        }
        else {
          // A remaining segment with no '=' at all, as in "a=1&b", stops parsing and reports
          // failure. Pairs already added, here a/1, stay in the table.
          ok = false;
          more = false;
        }
      }

    }
    else
    {
      ok = false;
    }

    return ok;
  }

  /**
   * Adds query-string pairs to the same table as the posted body. Returns false when the server
   * has no QUERY_STRING.
   */
  public boolean ParseQueryString()
  {
    String qs = GetQueryString();
    if (qs != null) {
      int qsLength = qs.length();
      return Parse(qs, qsLength);
    }
    return false;
  }

  /**
   * Reads body chunks until CONTENT_LENGTH bytes have been counted or ReadClient returns zero or
   * less. An empty or missing body counts as failure but still leaves _postData as an empty
   * string.
   */
  private boolean ReadPostData(HttpServerRequest aRequestObject)
  {
    boolean ok = true;
    byte[] data = new byte[this._contentLength];
    HttpServerBufferHolder buffer = new HttpServerBufferHolder(data);
    int unread = this._contentLength;

    StringBuffer sb = null;
    while (unread > 0) {
      int bytesRead = aRequestObject.ReadClient(buffer);
      if (bytesRead > 0) {
        if (sb == null) {
          sb = new StringBuffer(new String(buffer.value));
        }
        else {
          sb.append(new String(buffer.value));
        }
        unread -= bytesRead;
      }
      else {
        // A non-positive read ends the loop even though bytes remain unread.
        unread = 0;
      }
    }
    if ((sb == null) || (sb.length() == 0)) {
      ok = false;
    }
    this._postData = (sb == null) ? "" : sb.toString();
    return ok;
  }

  private boolean SetContentLength(HttpServerRequest aRequestObject)
  {
    boolean ok = true;
    StringHolder buffer = new StringHolder();
    if (aRequestObject.getRequestInfo("CONTENT_LENGTH", buffer) == HttpServerReturnType.Success) {
      // A non-numeric header makes Integer.parseInt throw NumberFormatException, which propagates
      // out of the constructor.
      this._contentLength = Integer.parseInt(buffer.value);
    } else
      ok = false;
    return ok;
  }

  /**
   * Decodes '+' to a space and '%' followed by two hex digits to the character with that low byte,
   * so "a%41+b" becomes "aA b". A '%' in either of the last two positions is copied as is, and
   * null input gives null.
   */
  private String UrlUnescape(String aValue)
  {
    String unescBuf = null;

    if (aValue != null)
    {
      StringBuffer tempBuffer = new StringBuffer();
      int valLength = aValue.length();
      for (int i = 0; i < valLength; i++) {
        char currentChar = aValue.charAt(i);
        if ((currentChar == '%') && (i < valLength - 2)) {
          char[] buf = new char[2];
          buf[0] = aValue.charAt(++i);
          buf[1] = aValue.charAt(++i);
          int charVal = Integer.parseInt(new String(buf), 16);
          tempBuffer.append((char)(charVal & 0xFF));
        }
        else if (currentChar == '+')
        {
          tempBuffer.append(' ');
        } else
          tempBuffer.append(currentChar);
      }
      unescBuf = tempBuffer.toString();
    }

    return unescBuf;
  }
}
