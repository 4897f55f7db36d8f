package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.MapEncoding;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;

class NSServletResponse implements ServletResponse {

    public static final String DEFAULT_CONTENT_TYPE = "text/html";
    public static final String DEFAULT_CONTENT_CHARSET = "ISO-8859-1";

    protected NSServletSession _session;
    protected WServletContext _context;
    protected NSServletOutputStream _outputStream = null;
    protected PrintWriter _printwriter = null;
    protected boolean _withinInclude = false;
    private String _content_charset = DEFAULT_CONTENT_CHARSET;
    private String _content_type = DEFAULT_CONTENT_TYPE;
    private Locale _locale = null;
    private int _bufferSize;

    public NSServletResponse(WServletContext context, NSServletSession session) {
        _context = context;
        _session = session;
        // Default of 8192. A non-numeric server option keeps 8192 and does not fall back to the
        // context size.
        _bufferSize = 8192;

        // look at output stream size param.
        String outputStreamSize = session.getServerOption("UseOutputStreamSize");
        if (outputStreamSize != null) {
            try {
                _bufferSize = Integer.parseInt(outputStreamSize);
            } catch (NumberFormatException e) {
            }
        } else if (_context != null) {
            _bufferSize = _context.getResponseBufferSize();
        }
    }

    /**
     * Returns the name of the character set used for the encoding
     * of the output sent by the servlet.
     */
    public String getCharacterEncoding() {
        return _content_charset;
    }

    /**
     * Returns a ServletOutputStream suitable for use for binary data.
     * Either this method or getWriter may be called to write
     * to the body stream.
     *
     */
    public ServletOutputStream getOutputStream()
        throws IOException, IllegalStateException {

        // One stream serves both getOutputStream and getWriter, so bytes and characters end up in
        // the same body.
        if (_outputStream == null) {
            int flushInt = _context.getResponseFlushTimeout();
            _outputStream = new NSServletOutputStream(_session, _bufferSize, flushInt);
        }
        _outputStream.enableStream();
        return _outputStream;
    }

    /**
     * Returns a PrintWriter.
     *
     */
    public PrintWriter getWriter()
        throws IOException, IllegalStateException, UnsupportedEncodingException {
        if (_printwriter == null) {
            if (_outputStream == null) {
                int flushInt = _context.getResponseFlushTimeout();
                _outputStream = new NSServletOutputStream(_session, _bufferSize, flushInt);
            }
            try {
                // The writer takes the charset in force on its first creation. A later
                // setContentType or setLocale does not re-encode an existing writer.
                Writer writer = _outputStream.getWriter(_content_charset);
                _printwriter = new PrintWriter(writer, false);

            } catch (IllegalArgumentException e) {
                // A charset the stream rejects is reported the way the servlet API expects for
                // getWriter.
                throw new UnsupportedEncodingException();
            }
        }
        return _printwriter;
    }

    /**
      * Sets the content length.
      *
      */

    public void setContentLength(int len) {

        // Calls made within an include are ignored.
        if (!_withinInclude) {
            _session.setContentLength(len);
        }
    }

    /**
      * Sets the content type.
      *
      */

    public void setContentType(String contentType) {

        if (contentType != null && !_withinInclude) {
            // Only a ';' after at least one character splits the value. For "text/html;
            // charset=UTF-8" the type becomes "text/html" and the charset "UTF-8"; the +8 skips
            // the eight characters of "charset=". The lookup is case-sensitive, so "Charset="
            // leaves the previous charset in place.
            int e = contentType.indexOf(';');
            _content_type = contentType;
            // In an SSI request the header is not sent, but the type and charset are still
            // recorded for the writer.
            if (!_session.isSSI()) {
                _session.setHeader("Content-type", contentType);
            }
            if (e > 0) {
                _content_type =  contentType.substring(0,e).trim();
                int c = contentType.indexOf("charset=",e);
                if (c > 0) {
                    _content_charset = NSServletSession.unquote(contentType.substring(c+8).trim());
                }
            }
        }
    }

    /**
     * Sets the preferred buffer size for the body of the response.
     *
     */

    public void setBufferSize(int bufsize)
        throws IllegalStateException {

        // Sizing is allowed only before any output. Values of zero or below mean no buffering, and
        // values above 65536 are capped at 65536.
        if (isCommitted() || _session.responseStarted()) {
            throw new IllegalStateException();
        } else if(bufsize <= 0 ){
            // buffer size 0 : no buffering.
            _bufferSize = 0;
        } else if (bufsize > 65536) {
            // buffer size more than 64K is too large.
            _bufferSize = 65536;
        }else {
            _bufferSize = bufsize;
        }

        try{
            if (_outputStream != null) {
                // An existing stream is resized in place. Its IOException is reported as
                // IllegalStateException.
                _outputStream.resize(_bufferSize);
            }
        } catch (IOException e) {
            throw new IllegalStateException();
        }
    }

    public int getBufferSize() {
        return _bufferSize;
    }

    /**
     * Forces any content in the buffer to be written to the client.
     *
     */

    public void flushBuffer()
        throws IOException {
        flushOutputStream(true);
    }

    /**
     * Returns a boolean indicating if the response has been committed.
     *
     */

    public boolean isCommitted() {
        return _session.ostream_wasFlushed();
    }

    /**
     * Clears any data that exists in the buffer.
     *
     */

    public void reset()
        throws IllegalStateException {
        // Only the body buffer is cleared here; headers and status stay as set.
        if (isCommitted()) {
            throw new IllegalStateException();
        } else {
            clearOutputStream();
        }
    }

    /**
     * Clears the content of the underlying buffer in the response
     * (headers are not cleared).
     *
     */

    public void resetBuffer()
        throws IllegalStateException {
        if (isCommitted()) {
            throw new IllegalStateException();
        } else {
            clearOutputStream();
        }
    }

    /**
     * Sets the locale of the response and its content-language header.
     * It also sets the response's character encoding to the charset
     * mapped for the locale.
     * This method has no effect within an include.<p>
     *
     */

    public void setLocale(Locale loc) {
        if (loc != null && !_withinInclude) {
            _locale = loc;
            String lang = loc.getLanguage();
            String country = loc.getCountry();
            String variant = loc.getVariant();
            // Locale("en", "US") gives "en-US". A variant is appended only when a country is
            // present.
            if (lang != null && lang.length() > 0) {
                StringBuffer content_language = new StringBuffer(lang);
                if (country != null && country.length() > 0) {
                    content_language.append('-');
                    content_language.append(country);
                    if (variant != null && variant.length() > 0) {
                        content_language.append('-');
                        content_language.append(variant);
                    }
                }
                _session.setHeader("content-language",
                                    content_language.toString());
            }

            // Lookup charset for locale
            setCharset(MapEncoding.getMimeCharset(loc));
        }
    }

    /**
     * Returns the locale of the response. If no locale was set,
     * the default locale is used.
     *
     */

    public Locale getLocale() {
        if (_locale == null) {
            // The default locale is read once and kept.
            _locale = Locale.getDefault();
        }
        return _locale;
    }


    /**
     * The writer is closed first so its buffered characters reach the stream. startResponse then
     * makes sure the status goes out even for an empty body.
     */
    protected void closeOutputStream() {
        try {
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

    protected void clearOutputStream() {
        if (_outputStream != null) {
            if (_printwriter != null) {
                // Output is ignored while the writer is flushed, so characters buffered in the
                // writer are thrown away rather than written, and then the byte buffer is cleared.
                _outputStream.setWriteIgnore(true);
                _printwriter.flush();
                _outputStream.setWriteIgnore(false);
            }
            _outputStream.clear();
        }
    }

    protected void markOutputStreamClosed() {
        if (_outputStream != null) {
            // Writes after this point are dropped silently.
            _outputStream.setWriteIgnore(true);
        }
    }

    protected void flushOutputStream(boolean forceSessionFlush) {
        try {
            if (_outputStream != null) {
                _outputStream.setNativeStreamFlushMode(false);
                if (_printwriter != null) {
                    _printwriter.flush();
                }
                _outputStream.flush();
                _outputStream.setNativeStreamFlushMode(true);
            }

            // A forced flush also starts the response, which sends the status, and then flushes
            // the native stream.
            if (forceSessionFlush) {
                _session.flush();
            }

        } catch (IOException e) {
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //SSI server-side include only
    //////////////////////////////////////////////////////////////////////////

    protected void setIncludeFlag(boolean include) {
        _withinInclude = include;
    }

    protected boolean getIncludeFlag() {
        return _withinInclude;
    }

    // sets the content type again with the given charset appended
    private void setCharset(String charset) {
        if (_content_type != null && charset != null) {
            setContentType(_content_type + ";charset=" + charset);
        }
    }
}
