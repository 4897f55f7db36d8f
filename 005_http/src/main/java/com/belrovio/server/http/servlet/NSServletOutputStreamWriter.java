package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.ResUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Writer that holds characters in its own buffer, sized from the output stream's buffer, and
 * encodes them through an OutputStreamWriter. Each call into the stream is bracketed by
 * setInWriterMethod(true) and setInWriterMethod(false).
 */
class NSServletOutputStreamWriter extends Writer {

    private NSServletOutputStream _os = null;
    private OutputStreamWriter _writer = null;
    private boolean _isOpen;

    private char[] _buffer;
    private int _nChars;
    private int _bufferSize;
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    NSServletOutputStreamWriter(NSServletOutputStream stream, String enc)
        throws UnsupportedEncodingException {
        // Get the output stream buffer size for the Writer buffer size
        int bufSize = stream.getBufferSize();
        if (bufSize > 0) {
            _buffer = new char[bufSize];
            _bufferSize = bufSize;
        } else {
            _buffer = null;
            _bufferSize = 0;
        }
        _nChars = 0;
        _os = stream;
        _writer = new OutputStreamWriter(stream, enc);
        _isOpen = true;
        _os.enableWriter();
    }

    /**
     * Write a single character.
     */
    public final void write(int c)
        throws IOException {
        checkOpen();
        _os.setInWriterMethod(true);
        if (_bufferSize > 0) {
            // The buffer is written out as soon as it fills, so it is never full between calls.
            _buffer[_nChars++] = (char) c;
            if (_nChars == _bufferSize) {
                // Character buffer is full. Write the buffer out.
                writeBuffer();
            }
        } else {
            // The character buffer has been disabled.  Write directly to
            // the underlying OutputStreamWriter.
            _writer.write(c);
        }
        // If the flush timeout has expired, flush the buffer
        if (_os.hasFlushTimeoutExpired())
            flush();
        _os.setInWriterMethod(false);
    }

    /**
     * Write a portion of an array of characters.
     *
     * @param cbuf Array of characters
     * @param off Offset from which to start writing characters
     * @param len Number of characters to write
     *
     * @exception  IOException  If an I/O error occurs
     */
    public void write(char[] cbuf, int off, int len)
        throws IOException {
        checkOpen();
        if((off < 0) || (off >= cbuf.length) || (len < 0) ||
           ((off + len) > cbuf.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if(len == 0) {
            return;
        }
        _os.setInWriterMethod(true);
        if (_bufferSize > 0) {
            // Data shorter than the buffer is copied in chunks, writing the buffer out whenever it
            // fills. For example, with size 8, 5 chars held and len 6: 3 are copied, the buffer is
            // written, then 3 more are copied.
            if (len < _bufferSize) {
                int b = off;
                int t = off + len;
                while (b < t) {
                    int s = Math.min(_bufferSize - _nChars, t - b);
                    System.arraycopy(cbuf, b, _buffer, _nChars, s);
                    b += s;
                    _nChars += s;
                    if(_nChars == _bufferSize)
                        writeBuffer();
                }
                if(_nChars == _bufferSize)
                    writeBuffer();
            } else {
                // If the length of the data is greater than the length of the
                // character buffer no point in copying the data into the
                // buffer first.
                writeBuffer();
                _writer.write(cbuf, off, len);
            }
        } else {
            // The character buffer has been disabled.  Write directly to
            // the underlying OutputStreamWriter.
            _writer.write(cbuf, off, len);
        }
        // If the flush timeout has expired, flush the buffer
        if (_os.hasFlushTimeoutExpired())
            flush();
        _os.setInWriterMethod(false);
    }

    /**
     * Write a portion of a String.
     *
     * @param str String to be written
     * @param off Offset from which to start writing characters
     * @param len Number of characters to write
     */
    public void write(String str, int off, int len)
        throws IOException {        
        checkOpen();
        _os.setInWriterMethod(true);
        if (_bufferSize > 0) {
            int b = off;
            int t = off + len;
            while (b < t) {
                // restrict copy successive segments to buffer size
                int s = Math.min(_bufferSize - _nChars, t - b);
                str.getChars(b, b + s, _buffer, _nChars);
                b += s;
                _nChars += s;
                if(_nChars == _bufferSize)
                    writeBuffer();
            }
            if(_nChars == _bufferSize)
                writeBuffer();
        } else {
            // The character buffer has been disabled.  Write directly to
            // the underlying OutputStreamWriter.
            _writer.write(str, off, len);
        }
        // If the flush timeout has expired, flush the buffer
        if (_os.hasFlushTimeoutExpired())
            flush();
        _os.setInWriterMethod(false);
    }

    /**
     * Flush the stream
     */
    public void flush()
        throws IOException {
        checkOpen();
        _os.setInWriterMethod(true);
        if (_nChars != 0)
            writeBuffer();
        _writer.flush();
        _os.setInWriterMethod(false);
    }

    /**
     * Close the stream, flushing it first.
     */
    public void close()
        throws IOException {
        if(_os != null) {
            if(_isOpen) {
                // Native flush mode is switched off before the final flush.
                _os.setNativeStreamFlushMode(false);
                flush();
                _os.setInWriterMethod(true);
                _writer.close();
                _os.setInWriterMethod(false);
                // After close, checkOpen makes writes and flush throw. A second close does nothing
                // because _os is null.
                _isOpen = false;
                _buffer = null;
                _bufferSize = 0;
                _writer = null;
                _os = null;
            }
        }
    }

    /**
     * Resizes the buffer to the given character size.
     * A value of zero implies no buffer is used.
     * @param newsize  size of new buffer
     */
    protected void resize(int newsize)
        throws IOException {
        if (newsize == _bufferSize) {
            return;
        }
        _os.setInWriterMethod(true);
        // Held characters are written before the buffer is replaced so none are lost. Size 0 makes
        // every write method go straight to _writer.
        writeBuffer();
        _buffer = null;
        _bufferSize = 0;
        if (newsize > 0) {
            _buffer = new char[newsize];
            _bufferSize = newsize;
        }
        _os.setInWriterMethod(false);
    }

    /**
     * Clears the writer buffer.  The writer buffer has been committed.
     */
    protected void clear()
        throws IOException {
        // Throw out the (uncommitted) output buffer.
        _os.setInWriterMethod(true);
        // With write-ignore on, flushing pushes the held characters through the encoder but the
        // stream drops them. This empties the buffer without sending its contents.
        _os.setWriteIgnore(true);
        // Flush the writer buffer to effectively clear it.
        flush();
        _os.setWriteIgnore(false);
        _os.setInWriterMethod(false);
    }

    private void writeBuffer()
        throws IOException {
        if(_nChars != 0) {
            _writer.write(_buffer, 0, _nChars);
            _nChars = 0;
        }
    }

    private void checkOpen()
        throws IOException {
        if(!_isOpen)
            throw new IOException(_res.getProp("servlet.NSServletOutputStream.msg_outputStreamWriterClosed"));
    }
}
