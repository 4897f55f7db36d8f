/*
 * Checks form decoding against a reflection proxy that fakes the server request, so any call to a
 * request method other than the two it answers fails the test with UnsupportedOperationException.
 */
package netscape.WAI;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.TreeMap;

import org.junit.Test;
import org.omg.CORBA.StringHolder;

public class FormHandlerTest
{
    /** A request object that answers what FormHandler asks: the two CGI variables and the body, 5 bytes a read. */
    static HttpServerRequest request(final String contentLength, final String query, final String body) {
        // A one-element array gives the lambda a mutable read position that it can advance across
        // calls.
        final int[] pos = {0};
        return (HttpServerRequest) Proxy.newProxyInstance(FormHandlerTest.class.getClassLoader(),
            new Class[] {HttpServerRequest.class}, (proxy, m, a) -> {
                if (m.getName().equals("getRequestInfo")) {
                    // Only the two CGI names have values; any other name yields null and a Failure
                    // result.
                    String v = a[0].equals("CONTENT_LENGTH") ? contentLength : a[0].equals("QUERY_STRING") ? query : null;
                    ((StringHolder) a[1]).value = v;
                    return v == null ? HttpServerReturnType.Failure : HttpServerReturnType.Success;
                }
                if (m.getName().equals("ReadClient")) {
                    // Hands out at most 5 bytes per call; for the 22-character body that is 5, 5,
                    // 5, 5, 2 and then 0 once the body is used up.
                    int n = Math.min(5, body.length() - pos[0]);
                    ((HttpServerBufferHolder) a[0]).value = body.substring(pos[0], pos[0] + n).getBytes();
                    pos[0] += n;
                    return n;
                }
                throw new UnsupportedOperationException(m.getName());
            });
    }

    @Test
    public void postedFormIsDecodedWithRepeatedKeys() {
        String body = "a=1&b=x+y%21%3d&a=2&c=";
        // The content length is "22"; the query string adds a third value for a and a new key d.
        FormHandler form = new FormHandler(request("" + body.length(), "a=3&d=%41", body));
        assertTrue(form.IsValid());
        assertTrue(form.ParseQueryString());
        // TreeMap sorts the keys so the string is stable; the body's values for a come before the
        // query's 3, and %41 decodes to A.
        assertEquals("{a=[1, 2, 3], b=[x y!=], c=[], d=[A]}", new TreeMap(form.GetHashTable()).toString());
    }

    @Test
    public void missingContentLengthLeavesOnlyTheQueryString() {
        FormHandler form = new FormHandler(request(null, "q=a+b", ""));
        // Without CONTENT_LENGTH the form is invalid, and nothing is in the table until the query
        // string is parsed.
        assertFalse(form.IsValid());
        assertTrue(form.GetHashTable().isEmpty());
        assertTrue(form.ParseQueryString());
        assertEquals("{q=[a b]}", new TreeMap(form.GetHashTable()).toString());
    }
}
