/*
 * Implements the servlet response on top of an NSServletSession: header, buffer-size and commit
 * queries go to the session, while content type, charset and locale are also kept locally. The
 * body is written either through an NSServletOutputStream or through a PrintWriter layered on a
 * new NSServletOutputStream, and once one is handed out the other throws IllegalStateException.
 * The flush, clear and close helpers first flush the writer with the stream's flushing suppressed,
 * then act on the stream or, when none was created, on the session's own output.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.MapEncoding;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;

public
class NSServletResponse implements javax.servlet.ServletResponse
{
    public static final String DEFAULT_CONTENT_TYPE = "text/html";
    public static final String DEFAULT_CONTENT_CHARSET = "ISO-8859-1";
    protected NSServletSession _session;
    protected NSServletContext _context;

    protected PrintWriter _printwriter = null;
    protected NSServletOutputStream _outputStream = null;
    /**
     * getWriter reads this only when it creates the writer, so setContentType or setLocale must
     * run before getWriter to change the writer's encoding.
     */
    private String _content_charset = DEFAULT_CONTENT_CHARSET;
    private String _content_type = DEFAULT_CONTENT_TYPE;
    private Locale _locale = null;

    public
    NSServletResponse(NSServletContext context, NSServletSession session)
    {
        this._context = context;
        this._session = session;
    }

    void
    clearOutputStream()
    {
        // Writes and flushes are switched off before the writer is flushed, so characters still
        // buffered in the writer are dropped instead of reaching the output.
        if (_outputStream != null) {
            _outputStream.setWriteIgnore(true);
            _outputStream.setFlushIgnore(true);
        }

        if (_printwriter != null)
            _printwriter.flush();

        // With no stream ever obtained, the session's own output buffer is reset instead.
        if (_outputStream != null) {
            _outputStream.clear();
            _outputStream.setWriteIgnore(false);
        } else {
            _session.ostream_reset();
        }
    }

    public void
    closeOutputStream()
    {
        try
        {
            // Closing the writer flushes it, so stream flushing is suppressed first; if either
            // close throws, startResponse is skipped and the error is swallowed.
            if (_outputStream != null) {
                _outputStream.setFlushIgnore(true);
            }
            if (_printwriter != null) {
                _printwriter.close();
            }
            if (_outputStream != null) {
                _outputStream.close();
            }
            _session.startResponse();
        } catch (IOException e) {
        }        
    }

    public void
    flushBuffer()
    throws IOException
    {
        flushOutputStream();
    }

    void
    flushOutputStream()
    {
        try
        {
            if (_outputStream != null)
                _outputStream.setFlushIgnore(true);

            if (_printwriter != null)
                _printwriter.flush();

            // The writer has already pushed its characters into the stream, so flushing is
            // re-enabled here to flush the stream exactly once.
            if (_outputStream != null) {
                _outputStream.setFlushIgnore(false);
                _outputStream.flush();
            } else {
                _session.ostream_flush();
            }
        } catch (IOException e) {
            // I do nothing as something is already wrong.
        }
    }

    void
    flushOutputWriter()
    {
        try
        {
            if (_outputStream != null)
                _outputStream.setFlushIgnore(true);

            if (_printwriter != null)
                _printwriter.flush();

            if (_outputStream != null) {
                // Unlike flushOutputStream, this uses flushPrivate and leaves the session
                // untouched when no stream exists.
                _outputStream.flushPrivate();
                _outputStream.setFlushIgnore(false);
            }
        } catch (IOException e) {
            // I do nothing as something is already wrong.
        }
    }

    public int
    getBufferSize()
    {
        return _session.ostream_getSize();
    }

    public String
    getCharacterEncoding()
    {
        return _content_charset;
    }

    public Locale
    getLocale()
    {
        if (_locale == null)
            _locale = Locale.getDefault();
        return _locale;
    }

    public ServletOutputStream
    getOutputStream()
    throws IOException, IllegalStateException
    {
        if (_printwriter != null) {
            throw new IllegalStateException();
        }
        // Created lazily and then returned as the same object on every call.
        if (_outputStream == null) {
            _outputStream = new NSServletOutputStream(_session);
        }
        return _outputStream;
    }

    public PrintWriter
    getWriter()
    throws IOException, IllegalStateException, UnsupportedEncodingException
    {
        if (_printwriter == null) {
            if (_outputStream != null) {
                throw new IllegalStateException();
            }
            // The writer creates the stream itself, so isStreamObtained turns true and a later
            // getOutputStream throws because the writer is set.
            _outputStream = new NSServletOutputStream(_session);

            try {
                OutputStreamWriter streamWriter =
                    new OutputStreamWriter(_outputStream, _content_charset);
                // Autoflush is off, so text stays in the writer until one of the flush helpers or
                // close runs.
                _printwriter = new PrintWriter(streamWriter, false);
            } catch (IllegalArgumentException e) {
                // An invalid charset name surfaces as IllegalArgumentException and is reported as
                // the checked encoding exception instead.
                throw new UnsupportedEncodingException();
            }
        }
        return _printwriter;
    }

    public boolean
    isCommitted()
    {
        return _session.ostream_wasFlushed();
    }

    public boolean
    isStreamObtained()
    {
        return (_printwriter != null) || (_outputStream != null);
    }

    public boolean
    isWriterObtained()
    {
        return _printwriter != null;
    }

    void
    markOutputStreamClosed()
    {
        if (_outputStream != null) {
            // Only suppresses further writes; the stream is not closed.
            _outputStream.setWriteIgnore(true);
        }
    }

    public void
    reset()
    {
        clearOutputStream();
    }

    /**
     * @see #flushBuffer()
     */
    public void
    setBufferSize(int size)
    {
        _session.ostream_setSize(size);
    }

    private void
    setCharset(String charset)
    {
        // Routes through setContentType so the header and the parsed fields stay consistent, e.g.
        // "text/html" with "UTF-8" becomes "text/html;charset=UTF-8".
        if (_content_type != null && charset != null)
        {
            String s = _content_type + ";charset=" + charset;
            setContentType(s);
        }
    }

    public void
    setContentLength(int len)
    {
        _session.setContentLength(len);
    }

    public void
    setContentType(String type)
    {
        if (type == null) {
            return;
        }

        boolean ignoreContentType = _context.getContextProperties().isContentTypeIgnoredFromSSI();
        int idx = type.indexOf(';');

        _content_type = type;
        // The header is skipped only for SSI requests when the context says to ignore the type
        // there; the local type and charset are still updated.
        if (!ignoreContentType || !_session.isSSIRequest()) {
            _session.setHeader("Content-type", type);
        }

        // For "text/html; charset=UTF-8", idx is 9, the base type is "text/html", "charset=" is
        // found at 11 and 11+8 gives "UTF-8"; without a charset part the previous charset stays.
        if (idx > 0) {
            _content_type = type.substring(0, idx).trim();
            int idx_char_set = type.indexOf("charset=",idx);
            // +8 is the Length of charset=
            if (idx_char_set > 0) {
                _content_charset = type.substring(idx_char_set+8).trim();
            }
        }
    }

    public void
    setLocale(Locale loc)
    {
        if (loc == null)
            return;

        _locale = loc;
        String lang = loc.getLanguage();
        String country = loc.getCountry();
        String variant = loc.getVariant();

        // Yields "fr", "fr-CA" or "fr-CA-variant"; a variant is added only after a country, and an
        // empty language sends no header.
        if (lang != null && lang.length() > 0) {
            StringBuffer content = new StringBuffer(lang);
            if (country != null && country.length() > 0) {
                content.append('-');
                content.append(country);
                if (variant != null && variant.length() > 0) {
                    content.append('-');
                    content.append(variant);
                }
            }
            _session.setHeader("content-language", content.toString());
        }

        // A null charset from MapEncoding leaves type and charset unchanged.
        setCharset(MapEncoding.getMimeCharset(loc));
    }
}
