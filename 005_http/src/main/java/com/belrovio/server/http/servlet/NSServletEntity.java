/*
 * Represents one registered servlet or JSP: its class name, classpath, source file, a config built
 * once, and the current wrapped instance. update loads the servlet when no instance exists, or
 * reloads it when its monitored path reports a change. load builds a classpath and chooses a
 * shared or fresh class loader. For JSPs it first compiles the page, through Jasper for version
 * 1.x or through JSPCompiler for older pages. It then loads and instantiates the class, replaces
 * the previous wrapper, and calls init with the shared config. For multi-process JSPs, a semaphore
 * is held from before compilation until instantiation ends.
 */
package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.CfgUtil;
import com.belrovio.server.http.util.JSPMap;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.MonUtil;
import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.SemUtil;

import java.io.File;
import java.net.URLClassLoader;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

import org.apache.jasper.EmbededServletOptions;
import org.apache.jasper.JspEngineContext;

public class NSServletEntity {

    private String _classname;
    private String _classpath;
    private NSServletWrapper _servlet = null;
    private NSServletContext _context;
    private File _servletFile;
    private String _servletPath;
    private String _servletName;
    private String _baseDir;
    private boolean _isURL = false;
    /**
     * True when a servlet file was given at construction. Such entries keep that file as their
     * monitored path, even under aggressive modified checking.
     */
    private boolean _fileDecl = false;
    private static ResUtil _res = ResUtil.getDefaultResUtil();
    public static final int SERVLET = 0;
    public static final int JSP = 1;
    /**
     * Compared against _jspVersion. A JSP whose version is 100 or higher takes the Jasper 1.x
     * path, and any lower value takes the JSPCompiler path.
     */
    public static final int JSP_10 = 100;
    private int _type;
    private int _jspVersion;
    private Properties _props;
    private NSServletConfig _config;
    private String _lExceptionMsg;
    /**
     * Created only for JSP entries that have a file when the server is not single-process.
     * Otherwise it stays null, which is why every acquire and release is guarded.
     */
    private SemUtil _sem = null;

    public NSServletEntity(String servletName, NSServletContext context, String classname,
                           String classpath, File servletFile, String baseDir,
                           Properties props, int type, int version) {
        _type = type;
        _jspVersion = version;
        _classname = classname;
        _classpath = classpath;
        _servletName = servletName;
        _baseDir = baseDir;
        _props = props;
        _context = context;
        _servletFile = servletFile;
        if (_servletFile != null) {
            _servletPath = servletFile.getAbsolutePath();
            _fileDecl = true;
            // Registering the path lets MonUtil.isModified in update detect changes to the file.
            MonUtil.add(_servletPath, null, MonUtil.UPDATE_SELF);
            if (_type == JSP && !CfgUtil.isSingleProcess()) {
                _sem = new SemUtil("JspSem");
            }
        }
        // The config is created once and reused across reloads. Its attributes, such as
        // jspFileBuffer, persist between loads, and its init parameters come from _props.
        _config = new NSServletConfig(_servletName, _context, _props);
    }

    String getClassName() {
        return _classname;
    }

    void setClassName(String name) {
        _classname = name;
    }

    String getServletPath() {
        return _servletPath;
    }

    String getBaseDir() {
        return _baseDir;
    }

    File getServletFile() {
        return _servletFile;
    }

    String getServletName() {
        return _servletName;
    }

    NSServletContext getServletContext() {
        return _context;
    }

    NSServletWrapper getServletWrapper() {
        return _servlet;
    }

    NSServletConfig getServletConfig() {
        return _config;
    }

    void destroyServlet() {
        synchronized (this) {
            if (_servlet != null) {
                _servlet.destroy();
            }
        }
    }

    String getExceptionMsg() {
        return _lExceptionMsg;
    }

    /**
     * Entries without a file read _servlet without locking. File-based entries synchronize, so
     * they wait for any load running inside the synchronized update.
     */
    Servlet getServlet() {
        if (_servletFile == null) {
            // assume classbased is already mapped
            return _servlet != null ? _servlet.getServlet() : null;
        }
        synchronized (this) {
            return _servlet != null ? _servlet.getServlet() : null;
        }
    }

    void update()
            throws Exception {
        update(null, null);
    }

    /**
     * Because the method is synchronized, concurrent callers wait while the first one loads and
     * then find an instance already there. When _servletPath is null, only the first load happens.
     */
    public synchronized void update(NSHttpServletRequest request, NSHttpServletResponse response)
            throws Exception {
        if (getServlet() == null) {
            // load the servlet
            load(request, response);
        } else if (_servletPath != null && MonUtil.isModified(_servletPath)) {
            // reload when the file has changed
            load(request, response);
        }
    }

    private void load()
            throws Exception {
        load(null, null);
    }

    private void load(NSHttpServletRequest request, NSHttpServletResponse response)
            throws Exception {
        // The entity classpath comes first, joined by the platform path separator to the context
        // classpath, so "a.jar" plus "lib" becomes "a.jar:lib" on Unix. If one side is null the
        // other is used alone; if both are null the result is null.
        String contextClasspath = _context.getContextProperties().getClassPath();
        String entityClasspath = _classpath;
        String cpath = entityClasspath;
        if (cpath == null && contextClasspath != null) {
            cpath = contextClasspath;
        } else if (cpath != null && contextClasspath != null) {
            cpath += File.pathSeparatorChar + contextClasspath;
        }
        boolean singleClassLoader = _context.getContextProperties().isSingleClassLoader();
        boolean modifiedCheckAggressive =
                _context.getContextProperties().isModifiedCheckAggressive();
        NSServletLoader nsServletLoader = null;
        // A shared loader is created lazily on the first load in the context and reused
        // afterwards. Otherwise each load gets a new loader, so a reload defines the class afresh.
        if (singleClassLoader) {
            nsServletLoader = _context.getClassLoader();
            if (nsServletLoader == null) {
                nsServletLoader = new NSServletLoader(cpath, false);
                _context.setClassLoader(nsServletLoader);
            }
        } else {
            nsServletLoader = new NSServletLoader(cpath, false);
        }
        // Stores the chosen loader as a context attribute, overwriting whatever the previous load
        // stored there.
        _context.setAttribute(WServletContext.SERVLET_CLASSLOADER, nsServletLoader);

        Class ret = null;
        if (_sem != null) {
            // Acquired before compiling. The catch blocks below and the step after instantiation
            // release it.
            _sem.acquire();
        }
        boolean releaseContextClassLoader = false; // never set; the servlet's loader is not installed

        // jsp 1.x compilation
        if (_type == JSP && _jspVersion >= JSP_10) {
            if (LogUtil.enableTrace) {
                LogUtil.TRACE(6, "JSP: This is a jsp 1.x file\n");
            }
            EmbededServletOptions options = null;
            try {
                boolean jsr154Mode = false;

                // use a fixed scratch directory for the compiled classes
                if (_props != null) {
                    // The path is relative to the working directory. When _props is null, the
                    // context-wide tempdir attribute is overwritten instead.
                    _props.put("scratchdir", "../ClassCache");
                } else {
                    _context.setAttribute("javax.servlet.context.tempdir", new File
                                          (new File("../ClassCache").getAbsolutePath()));
                }

                // Options are read from the config and context, so the scratch directory must be
                // set before this line.
                options = new EmbededServletOptions(_config, _context);

                URLClassLoader loader = nsServletLoader; // jasper 4.0.4 takes the parent loader itself
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(6,
                                  "JSP: Before JSP1x compiler.compile, "
                                  +"_servletName = " + _servletName
                                  +" _servletPath = " + _servletPath
                                  +" & dir = " + entityClasspath
                                  + "classpath = " + cpath + "\n");
                }
                JspEngineContext ctxt
                    = new JspEngineContext(loader, cpath,
                                           _context, _servletName,
                                           options.getScratchDir().toString() + File.separator,
                                           jsr154Mode, options, request, response) {
                        // jasper 4.0.4 gives null: javac writes the package folders under the scratch dir
                        public String getJavacOutputDir() { return getOptions().getScratchDir().toString(); }
                    };
                JSPCompiler1x compiler = new JSPCompiler1x(ctxt);
                compiler.setJavaCompiler(new IWSJavaCompiler());
                // The thread's context class loader is swapped only around compile and restored in
                // finally, even if compile throws.
                ClassLoader saveCL = Thread.currentThread().getContextClassLoader();
                Thread.currentThread().setContextClassLoader(nsServletLoader); // jasper finds beans through it
                try {
                    compiler.compile();
                } finally {
                    Thread.currentThread().setContextClassLoader(saveCL);
                }
                // For example, package "p" and class "C" give "p.C". Without a package, the bare
                // class name is used.
                String packageName = ctxt.getServletPackageName();
                if (packageName != null) {
                    _classname = packageName + "." + ctxt.getServletClassName();
                } else {
                    _classname = ctxt.getServletClassName();
                }
                if (LogUtil.enableTrace) {
                    LogUtil.TRACE(6,
                                  "JSP: JSP1x Compiler went through fine, "
                                  + "_classname = " + _classname + "\n");
                }
            } catch (Exception ex) {
                LogUtil.logInfo(_res.getProp("servlet.NSServletEntity.msg_jspException")
                                + LogUtil.getStackTrace(ex) + "\n");
                // Clearing the old instance makes the next update see getServlet() as null and
                // attempt the load again.
                if (_servlet != null) {
                    _servlet.destroy();
                    _servlet = null;
                }
                if (_sem != null) {
                    _sem.release();
                }
                throw ex;
            }
        }
        // jsp 0.92 compilation: the page's text is the servlet's jspFileBuffer
        else if (_type == JSP) {
            try {
                // The page path maps to a cache reference, and both the page bytes and the class
                // name are derived from that reference.
                String fileref = JSPMap.pathToCache(_servletPath);
                JSPCompiler.compileInstance(_servletPath);
                _config.setAttribute("jspFileBuffer", JSPCompiler.getFileBytes(fileref));
                _classname = JSPMap.cacheToClass(fileref);
            } catch (Exception ex) {
                LogUtil.logInfo(_res.getProp("servlet.NSServletEntity.msg_jspException")
                                + LogUtil.getStackTrace(ex) + "\n");
                if (_sem != null) {
                    _sem.release();
                }
                throw ex;
            }
        }

        if (ret == null) {
            try {
                if (singleClassLoader) {
                    // With a shared loader, the earlier definition is invalidated so a recompiled
                    // class is read again.
                    nsServletLoader.invalidate(_classname);
                }
                ret = nsServletLoader.loadClass(_classname, true);
                // For entries declared without a file, aggressive checking moves monitoring to the
                // loaded class file. Any previously monitored path is dropped first, so update
                // reloads when that class file changes.
                if (modifiedCheckAggressive && ret != null && !_fileDecl) {
                    if (_servletFile != null) {
                        MonUtil.remove(_servletFile.getAbsolutePath());
                        _servletPath = null;
                        _servletFile = null;
                    }
                    _servletFile = nsServletLoader.getClassFile(_classname);
                    if (_servletFile != null) {
                        _servletPath = _servletFile.getAbsolutePath();
                        MonUtil.add(_servletPath, null, MonUtil.UPDATE_SELF);
                    }
                }
            } catch (Exception ex) {
                _lExceptionMsg = _res.getProp(
                        "servlet.NSServletEntity.msg_unable2findClass",
                        _classname, ex);
                LogUtil.logWarning(_lExceptionMsg);
                if (_sem != null) {
                    _sem.release();
                }
                _servlet = null;
                throw ex;
            }
        }
        Servlet servlet = null;

        ReflectiveOperationException ref = null;
        try {
            // The old wrapper is destroyed only after the new instance has been created.
            servlet = (Servlet) ret.newInstance();
            if (_servlet != null) {
                _servlet.destroy();
            }
            _servlet = new NSServletWrapper(servlet, _servletName, 
                            (releaseContextClassLoader ? null : null));
        } catch (InstantiationException ex) {
            _servlet = null;
            _lExceptionMsg = _res.getProp(
                    "servlet.NSServletEntity.msg_exceptionNewInstance",
                    _classname, ex.toString());
            LogUtil.logWarning(_lExceptionMsg);
            ref = ex;
        } catch (IllegalAccessException ex) {
            _servlet = null;
            _lExceptionMsg = _res.getProp(
                    "servlet.NSServletEntity.msg_exceptionNewInstance",
                    _classname, ex.toString());
            LogUtil.logWarning(_lExceptionMsg);
            ref = ex;
        } catch (Throwable ex) {
            if (_sem != null) {
                _sem.release();
            }
            throw ex;
        }
        // Released before init, so the servlet's init runs without holding the semaphore.
        // Reflection failures are rethrown only after this release.
        if (_sem != null) {
            _sem.release();
        }
        if (ref != null) {
            throw ref;
        }
        // save the context class loader
        ClassLoader saveCL = Thread.currentThread().getContextClassLoader();
        try {
            if (servlet != null) {

                if (releaseContextClassLoader) {
                    Thread.currentThread().setContextClassLoader(servlet.getClass().getClassLoader());
                }
                servlet.init(_config);
                // The wrapper records the config only after init succeeds.
                _servlet.setServletConfig(_config);
            }
        } catch (ServletException ex) {
            _lExceptionMsg = _res.getProp(
                    "servlet.NSServletEntity.msg_servletExceptionInitFunc",
                    _classname, LogUtil.getStackTrace(ex),
                    LogUtil.getStackTrace(ex.getRootCause()));
            LogUtil.logWarning(_lExceptionMsg);
            // On init failure the wrapper is forgotten and cleared, so getServlet returns null and
            // the next update tries a full load again.
            _servlet.forget();
            _servlet = null;
            throw ex;
        } catch (Exception ex) {
            _lExceptionMsg = _res.getProp(
                    "servlet.NSServletEntity.msg_exceptionInitFunc",
                    _classname, ex.toString(), LogUtil.getStackTrace(ex));
            LogUtil.logFailure(_lExceptionMsg);
            _servlet.forget();
            _servlet = null;
            throw ex;
        } finally {
            // Always restores the context class loader saved before init, whether init succeeded
            // or threw.
            Thread.currentThread().setContextClassLoader(saveCL);
        }
	}

}
