package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * One shared instance with static counters and level. getErrorHandler zeroes the counters, so
 * every parse sharing it also shares its counts.
 */
public class WSAXErrorHandler implements ErrorHandler {
    // Error localization support
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    // Defines whether XML parse errors are to be ignored, or
    // whether parsing is to be halted if errors are detected
    // in parsing a .xml file

    static final int PARSER_ERROR_CHECKING_DISABLED = 0;
    static final int CHECK_PARSER_WARNINGS          = 1;
    static final int CHECK_PARSER_ERRORS            = 2;

    /**
     * Level 2 by default: errors are counted and fail the check, warnings are ignored.
     */
    static int errorChecking = CHECK_PARSER_ERRORS;

    // Counters and state shared by the static handler instance

    static int warnings;
    static int errors;
    static String _vsID;    // VirtualServer ID used in log messages

    private static WSAXErrorHandler staticHandler = new WSAXErrorHandler();

    // Private: callers use the shared static handler.

    private WSAXErrorHandler() {}

    /**
     * Set error checking level (0, 1 or 2)
     */
    static void setErrorChecking(String value) {

        // Do absolutely nothing if value is null
        if (value == null)
            return;

        // Invalid values leave the current level unchanged
        try {
            // Any integer is accepted, even outside 0 to 2. A text that is not a number keeps the
            // previous level.
            errorChecking = Integer.parseInt(value);
        }
        catch (Exception ex) {
        }

    }

    /**
     * Returns the static error handler with its counters reset.
     */
    static WSAXErrorHandler getErrorHandler(String vsID) {
        _vsID = vsID;
        // Must zero error count each time acquired
        warnings = 0;
        errors = 0;
        return staticHandler;
    }

    void reset() {
        _vsID = null;
        errors = 0;
        warnings = 0;
    }

    /**
     * Throws an exception if warnings or errors were found at the
     * configured checking level.
     */
    public void checkParserErrors() throws Exception {
        // The checks test for equality. At level 1 only warnings can fail, since error() counts
        // nothing below level 2; at level 2 only errors fail. Any other level never throws.
        if (errorChecking == CHECK_PARSER_WARNINGS && warnings != 0)
            throw new Exception(_res.getProp("servlet.WSAXErrorHandler.msg_ParserErrors"));
        if (errorChecking == CHECK_PARSER_ERRORS && errors != 0)
            throw new Exception(_res.getProp("servlet.WSAXErrorHandler.msg_ParserErrors"));
    }

    public void warning(SAXParseException ex) throws SAXException {

        if (errorChecking < CHECK_PARSER_WARNINGS)
            return;

        warnings++;

        String msg = _res.getProp("servlet.WSAXErrorHandler.msg_SAXParserWarning", ex.getMessage(),
                                  ex.getSystemId(), new Integer(ex.getLineNumber()));
        LogUtil.logInfo(_vsID, msg);
    }

    public void error(SAXParseException ex) throws SAXException {

        if (errorChecking < CHECK_PARSER_ERRORS)
            return;

        errors++;

        String msg = _res.getProp("servlet.WSAXErrorHandle.msg_SAXParserError", ex.getMessage(),
                                  ex.getSystemId(), new Integer(ex.getLineNumber()));
        LogUtil.logWarning(_vsID, msg);
    }

    /**
     * Fatal errors are logged at every level but never counted, so checkParserErrors does not see
     * them.
     */
    public void fatalError(SAXParseException ex) throws SAXException {
        String msg = _res.getProp("servlet.WSAXErrorHandler.msg_SAXParserFatalError", ex.getMessage(),
                                  ex.getSystemId(), new Integer(ex.getLineNumber()));
        LogUtil.logFailure(_vsID, msg);
    }

}
