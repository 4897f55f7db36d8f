package com.belrovio.server.http.servlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.servlet.ServletOutputStream;

/**
 * The response body stream. The bytes go to the server's output stream
 * through the session; the server buffers them (buffer size set here),
 * so that status and headers can change until the buffer is flushed.
 */
class NSServletOutputStream extends ServletOutputStream {

    private NSServletSession _session;
    private NSServletOutputStreamWriter _writer = null;
    private int _bufferSize;
    private long _flushTimeout;            // milliseconds, 0 = no timed flush
    private long _lastFlush;
    private boolean _streamEnabled = false;
    private boolean _writerEnabled = false;
    private boolean _writeIgnore = false;
    private boolean _inWriterMethod = false;
    private boolean _nativeFlush = true;   // flush() also flushes the server's buffer

    NSServletOutputStream(NSServletSession session, int bufferSize, int flushTimeout) {
        _session = session;
        _bufferSize = bufferSize;
        _session.ostream_setSize(bufferSize);
        // Seconds to milliseconds: 5 gives 5000.
        _flushTimeout = flushTimeout * 1000L;
        // The first timed flush comes one timeout after creation.
        _lastFlush = System.currentTimeMillis();
    }

    /**
     * Either the stream or a writer may be used for the body, not both.
     */
    void enableStream() {
        if (_writerEnabled)
            throw new IllegalStateException();
        _streamEnabled = true;
    }

    void enableWriter() {
        if (_streamEnabled)
            throw new IllegalStateException();
        _writerEnabled = true;
    }

    /**
     * Returns the character writer over this stream.
     * @exception IllegalArgumentException if the charset is not supported
     */
    Writer getWriter(String charset) {
        if (_writer == null) {
            try {
                // Created once; the charset of later calls is ignored.
                _writer = new NSServletOutputStreamWriter(this, charset);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(charset);
            }
        }
        return _writer;
    }

    int getBufferSize() {
        return _bufferSize;
    }

    void resize(int size) throws IOException {
        // The writer's buffer is resized before the server's.
        if (_writer != null)
            _writer.resize(size);
        _session.ostream_setSize(size);
        _bufferSize = size;
    }

    /**
     * Throws away the body not yet sent.
     */
    void clear() {
        try {
            // An IOException from the writer is ignored, so the server's buffer is still reset.
            if (_writer != null)
                _writer.clear();
        } catch (IOException e) {
        }
        _session.ostream_reset();
    }

    /**
     * While set, whatever is written is thrown away.
     */
    void setWriteIgnore(boolean ignore) {
        _writeIgnore = ignore;
    }

    void setNativeStreamFlushMode(boolean mode) {
        _nativeFlush = mode;
    }

    boolean hasFlushTimeoutExpired() {
        // With a 5000 ms timeout and the last flush at t, this is true from t + 5000 on.
        return _flushTimeout > 0 && System.currentTimeMillis() - _lastFlush >= _flushTimeout;
    }

    /**
     * The writer checks the flush timeout itself once its characters are out.
     */
    void setInWriterMethod(boolean in) {
        _inWriterMethod = in;
    }

    public void write(int b) throws IOException {
        if (_writeIgnore)
            return;
        _session.write((byte) b);
        // Skipped while a writer call is running, because the writer checks the timeout itself.
        if (!_inWriterMethod && hasFlushTimeoutExpired())
            flush();
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (_writeIgnore)
            return;
        _session.write(b, off, len);
        if (!_inWriterMethod && hasFlushTimeoutExpired())
            flush();
    }

    public void flush() throws IOException {
        // Does nothing while writes are ignored or native flush is off; the flush timer is then
        // not reset either.
        if (_writeIgnore || !_nativeFlush)
            return;
        _session.flush();
        _lastFlush = System.currentTimeMillis();
    }

    public void close() throws IOException {
        // Close only flushes; nothing on the session is closed.
        flush();
    }
}
