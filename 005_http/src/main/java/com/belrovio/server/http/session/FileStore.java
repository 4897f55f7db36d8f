package com.belrovio.server.http.session;

import com.belrovio.server.http.util.FileFilterImpl;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * Provides an on-disk, one file-per-session implementation of a <code>SessionDataStore</code>.
 *
 */
class FileStore extends SessionDataStore {
    /**
     * Data files are named id + ".iws" and timeout files id + "-timeout.iws"; id "abc" gives
     * "abc.iws" and "abc-timeout.iws".
     */
    private static final String _ext = ".iws";
    private static final String _timeoutSuffix = "-timeout";
    private String _dir = null;
    private FileFilterImpl _timeoutFilesFilter;
    private static ResUtil _res = ResUtil.getDefaultResUtil();

    public FileStore() {
        super();
        // reap() lists the directory through this filter and expects only timeout files, since
        // their names carry each session's timeout and age.
        _timeoutFilesFilter = new FileFilterImpl(null, _timeoutSuffix, _ext);
    }

    public FileStore(IWSHttpSessionManager sessionMgr) {
        super(sessionMgr);
        _timeoutFilesFilter = new FileFilterImpl(null, _timeoutSuffix, _ext);
    }

    /**
     * Initializes FileStore with store initialization properties.
     * 
     * @param props Store initialization properties.
     * @return True if FileStore is initialized successfully, false otherwise.
     */
    public boolean init(Properties props) {
        boolean status = false;
        // Without "session-data-dir" the method returns false and _dir stays null, so save, remove
        // and reap all return early.
        _dir = props.getProperty("session-data-dir");
        if (_dir != null) {
            status = true;
            File FileDatadir = new File(_dir);
            if (!FileDatadir.isDirectory()) {
                if (!FileDatadir.mkdirs()) {
                    LogUtil.logInfo(_res.getProp("session.FileStore.msg_MkdirError", _dir));
                    status = false;
                }
            }
            if (status && (!FileDatadir.canWrite() || !FileDatadir.canRead())) {
                LogUtil.logInfo(_res.getProp("session.FileStore.msg_DirPermsError", _dir));
                status = false;
            }
            if (!status) {
                // A null _dir marks the store as unusable for the methods that check it.
                _dir = null;
            } else {
                // make sure _dir has separator character appended
                if (!_dir.endsWith(File.separator)) {
                    // File names are built by plain concatenation, so without the separator
                    // "/data/s" + "abc.iws" would give "/data/sabc.iws".
                    _dir += File.separator;
                }
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(7, "FileStore: dir=" + _dir);
                }
            }
        } else {
            LogUtil.logWarning(_res.getProp("session.FileStore.msg_DirError"));
        }
        return status;
    }

    /**
     * Loads and returns the stored <code>IWSHttpSession</code> object corresponding to
     * the session id of the given session, if a session data file exists for it.
     * 
     * @param session Session (in-memory) whose id is looked up in the store
     * @return An <code>IWSHttpSession</code> object loaded from store corresponding to the
     * given session id, or null if no such object exists or it could not be loaded.
     */
    public IWSHttpSession load(IWSHttpSession session) {
        IWSHttpSession loadedSession = null;
        // The mangled id is used so the lookup matches the name save() wrote.
        String filename = getExistingSessionFile(session.getMangledId());
        if (filename != null) {
            // session id exists in the store; load the persistent session object
            ServletContext context = session.getServletContext();
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(7, "FileStore: loading from " + filename);
            }
            // Yields null when the file cannot be read or deserialized, since loadFromFile logs
            // and swallows those errors.
            loadedSession = loadFromFile(filename, context);
        }
        return loadedSession;
    }

    /**
     * Saves the provided <code>IWSHttpSession</code> object to the store. If the given
     * session object already exists in the store, then the existing session data is
     * overwritten.
     * 
     * @param session Session object to be saved.
     * @return true if the session object is successfully saved; false otherwise.
     */
    public boolean save(IWSHttpSession session) {
        if (session == null) {
            return false;
        }
        if (_dir == null) {
            return false;
        }
        String sessionId = session.getMangledId();
        String filename = getSessionFilename(sessionId);
        String fnameTimeout = getSessionTimeoutFilename(sessionId);
        if (filename == null) {
            return false;
        }
        ObjectOutputStream oos = null;
        ObjectOutputStream oosTimeout = null;
        boolean status = false;
        try {
            // The data file is written before the timeout file. If writing the data fails, no
            // timeout file is written for this save and false is returned.
            oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
            oos.writeObject(session);
            // Every save rewrites the timeout file, which resets its modification time. reap()
            // measures a session's age from that time. The file holds one int, the timeout in
            // seconds.
            oosTimeout = new ObjectOutputStream(new FileOutputStream(fnameTimeout));
            oosTimeout.writeInt(session.getTimeout());
            status = true;
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(7, "FileStore: saved to " + filename);
            }
        } catch (FileNotFoundException e) {
            LogUtil.logInfo(_res.getProp("session.FileStore.msg_FileNotFound", filename));
        } catch (SecurityException e) {
            LogUtil.logInfo(_res.getProp("session.FileStore.msg_AccessError", filename,
                    LogUtil.getStackTrace(e)));
        } catch (Exception e) {
            LogUtil.logInfo(LogUtil.getStackTrace(e));
        } finally {
            try {
                if (oosTimeout != null) {
                    oosTimeout.close();
                }
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
            }
        }
        return status;
    }

    /**
     * Removes the object corresponding to the session id of <code>IWSHttpSession</code>
     * object from the store.
     * 
     * @param session Session object to be removed.
     * @return true if the session data is successfully removed; false otherwise.
     */
    public boolean remove(IWSHttpSession session) {
        if (session == null) {
            return false;
        }
        String sessionId = session.getMangledId();
        if ((sessionId == null) || (_dir == null)) {
            return false;
        }
        return removeFiles(sessionId);
    }

    /**
     * Removes the session data files corresponding to the given session id.
     * 
     * @param sessionId Session id for which the files are to be removed.
     * @return True if the files got removed successfully, otherwise false.
     */
    private boolean removeFiles(String sessionId) {
        // The result comes from the last delete tried: the timeout file's if it exists, otherwise
        // the data file's. It is false only if neither file was found.
        boolean status = false;
        String filename = getSessionFilename(sessionId);
        if (filename != null) {
            File file = new File(filename);
            if (file.isFile()) {
                status = file.delete();
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(7, "FileStore: deleted "
                            + file.getAbsolutePath());
                }
            } else {
                LogUtil.logInfo(_res.getProp("session.FileStore.msg_FileNotFound",
                        file.getAbsolutePath()));
            }
        }
        // also remove the timeout file
        String fnameTimeout = getSessionTimeoutFilename(sessionId);
        if (fnameTimeout != null) {
            File file1 = new File(fnameTimeout);
            if (file1.isFile()) {
                status = file1.delete();
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(7, "FileStore: deleted "
                            + file1.getAbsolutePath());
                }
            } else {
                LogUtil.logInfo(_res.getProp("session.FileStore.msg_FileNotFound",
                        file1.getAbsolutePath()));
            }
        }
        return status;
    }

    /**
     * Reaps any session objects whose timeout interval has expired.
     * 
     * @param currentTime Current time in milliseconds to be used as a reference.
     */
    public void reap(long currentTime) {
        if (_dir == null) {
            return;
        }
        File dir = new File(_dir);
        File[] files = dir.listFiles(_timeoutFilesFilter);
        for (int fnum = 0; fnum < files.length; fnum++) {
            // Timeout file names give the mangled id, which is the same form save() and remove()
            // use.
            String sessionId = getSessionId(files[fnum].getName());
            // Every branch below must unlock this id before the next file is handled. The reaped()
            // call comes only after the unlock.
            _sessionMgr.lock(sessionId);
            // Age is time since the last save, taken from the timeout file's modification time.
            long sessionAge = currentTime - files[fnum].lastModified();
            // An unreadable timeout file yields 0, so such a session is reaped once any time has
            // passed.
            int timeoutSecs = getTimeout(files[fnum].getAbsolutePath());
            // The 1000L keeps the product in long; in int, Integer.MAX_VALUE * 1000 would
            // overflow. For example, 1800 secs gives 1,800,000 ms, so a session saved 31 minutes
            // ago (1,860,000 ms) is reaped.
            long timeout = timeoutSecs * 1000L; // in msecs
            // Integer.MAX_VALUE seconds marks a session that never times out
            if ((sessionAge > timeout) && (timeoutSecs != Integer.MAX_VALUE)) {
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(7, "FileStore: reaped " + sessionId);
                }
                removeFiles(sessionId);
                _sessionMgr.unlock(sessionId);
                _sessionMgr.reaped(sessionId);
            } else {
                _sessionMgr.unlock(sessionId);
            }
        }
    }

    /**
     * Reads a session object from the disk file specified by the filename.
     * 
     * @param filename File name having the session data.
     * @param context <code>ServletContext</code> pertaining to the webapp of the session object
     * @return Session object corresponding to the data stored in the file.
     */
    private IWSHttpSession loadFromFile(String filename, ServletContext context) {
        IWSHttpSession session = null;
        ObjectInputStream ois = null;
        try {
            if (context != null) {
                // The webapp's class loader, kept in the context, lets attribute classes of that
                // webapp be resolved. Without a context a plain ObjectInputStream is used.
                ClassLoader classloader = (ClassLoader) context
                        .getAttribute(IWS_SERVLET_CLASSLOADER);
                ois = new IWSHttpSessionInputStream(new BufferedInputStream(new FileInputStream(
                        filename)), classloader);
            } else {
                ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(filename)));
            }
            session = (IWSHttpSession) ois.readObject();
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(7, "FileStore: loaded from " + filename);
            }
        } catch (FileNotFoundException fe) {
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(7, _res.getProp("session.FileStore.msg_FileNotFound",
                        filename));
            }
        } catch (SecurityException e) {
            LogUtil.logInfo(_res.getProp("session.FileStore.msg_AccessError", filename,
                    LogUtil.getStackTrace(e)));
        } catch (Exception e) {
            LogUtil.logInfo(LogUtil.getStackTrace(e));
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
            }
        }
        return session;
    }

    /**
     * Returns the file name for session data where the session id of <code>IWSHttpSession</code>
     * object is the source for generation of file name.
     * 
     * @param sessionId Session id to be the source for file name
     * @return File name generated as the session data file.
     */
    private String getSessionFilename(String sessionId) {
        // This relies on init() having appended the separator to _dir. sessionId is expected to be
        // already mangled.
        StringBuffer sb = new StringBuffer(_dir);
        sb.append(sessionId).append(_ext);
        return sb.toString();
    }

    /**
     * Returns the file name for storing timeout data for an <code>IWSHttpSession</code>
     * object where the session id is the source for generation of file name.
     * 
     * @param sessionId Session id to be the source for file name
     * @return File name generated as the session timeout data file.
     */
    private String getSessionTimeoutFilename(String sessionId) {
        StringBuffer sb = new StringBuffer(_dir);
        sb.append(sessionId).append(_timeoutSuffix).append(_ext);
        return sb.toString();
    }

    /**
     * If session data file for the given session id exists then returns the
     * corresponding filename, otherwise returns null.
     * 
     * @param sessionId Session id to check for in the store.
     * @return File name for the session having the given session id if exists; null otherwise.
     */
    private String getExistingSessionFile(String sessionId) {
        String filename = getSessionFilename(sessionId);
        if ((filename != null) && !(new File(filename)).isFile()) {
            filename = null;
        }
        return filename;
    }

    /**
     * Reads and returns timeout value (in secs.) from the timeout data file.
     * 
     * @param filename Name of the timeout data file
     * @return Timeout as an integer from the timeout data file.
     */
    private int getTimeout(String filename) {
        // Any failure leaves 0, which reap() treats as an expired timeout.
        int timeout = 0;
        if (filename != null) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(filename));
                timeout = ois.readInt();
            } catch (FileNotFoundException fe) {
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(7, _res.getProp(
                            "session.FileStore.msg_FileNotFound", filename));
                }
            } catch (SecurityException e) {
                LogUtil.logInfo(_res.getProp("session.FileStore.msg_AccessError", filename,
                        LogUtil.getStackTrace(e)));
            } catch (Exception e) {
                LogUtil.logInfo(LogUtil.getStackTrace(e));
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return timeout;
    }

    /**
     * Extracts and returns a session id from the name of a session
     * or timeout data file.
     * 
     * @param fileName File name to extract session id from.
     * @return Session id extracted from the file name.
     */
    private String getSessionId(String fileName) {
        // Mangled ids contain only letters, digits and '_', so "-timeout" cannot occur inside the
        // id. "ab_c-timeout.iws" gives "ab_c". A name without the suffix is returned whole,
        // extension included.
        int sidEnd = fileName.indexOf(_timeoutSuffix);
        if (sidEnd != -1) {
            return fileName.substring(0, sidEnd);
        } else {
            return fileName;
        }
    }
}
