/*
 * Holds one session's state as a serializable record: creation time, last-access time, the
 * attribute table and two counters, all set through the constructors.
 */
package com.belrovio.server.http.session;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Represents the stored state of a single session.
 *
 */
class JdbcSessionValue
        implements Serializable {

    /* session state data	*/
    Hashtable 		_values   = null;
    long			_creationTime = 0;
    long			_lastAccessedTime  = 0;
    int			_numObjectsToBeUnbound = 0;
    int			_numObjectsWithActivationListeners = 0;
        
    JdbcSessionValue (long creationTime, 
                      long lastAccessedTime, 
                      Hashtable values, 
                      int numObjectsToBeUnbound, 
                      int numObjectsWithActivationListeners) {        
        _creationTime = creationTime;
        _lastAccessedTime = lastAccessedTime;
        _numObjectsToBeUnbound = numObjectsToBeUnbound;
        _numObjectsWithActivationListeners = numObjectsWithActivationListeners;
        // The table is stored by reference, not copied, so later changes the caller makes to it
        // show in this value.
        _values = values;
    }

    /**
     * Shorthand for state whose two counters start at zero.
     */
    JdbcSessionValue (long creationTime, 
                      long lastAccessedTime, 
                      Hashtable values) {
        this(creationTime, lastAccessedTime, values, 0, 0);
    }
}
