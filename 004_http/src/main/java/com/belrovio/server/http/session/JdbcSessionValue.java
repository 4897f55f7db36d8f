/*
 * Serializable snapshot of a session's attribute map and its creation and last access times in
 * milliseconds; JdbcSession.pack builds it and the manager stores it as the row's value.
 */
package com.belrovio.server.http.session;

import java.io.Serializable;
import java.util.Hashtable;

class JdbcSessionValue implements Serializable {

    Hashtable _values = null;
    long _creationTime = 0;
    long _lastAccessedTime = 0;

    JdbcSessionValue(long creationTime, long lastAccessedTime,
            Hashtable values) {
        _creationTime = creationTime;
        _lastAccessedTime = lastAccessedTime;
        _values = values;
    }
}
