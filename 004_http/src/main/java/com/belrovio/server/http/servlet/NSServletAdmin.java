package com.belrovio.server.http.servlet;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;
import com.belrovio.server.http.util.SlashUtil;
import com.belrovio.server.http.util.misc.EnvUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.Servlet;

/**
 * This class implements properties support of the NSAPI Servlet Manager
 * 1. servlets.properties file syntax:
 *       servlet.<servlet_name>.code=<class_name>
 *       servlet.<servlet_name>.classpath=<servlet_classpath>
 *       servlet.<servlet_name>.initArgs=name_value_list
 *       servlet.<servlet_name>.context=<context_name>
 *       servlet.<servlet_name>.startup=true
 *       servlets.sessionmgr=<session manager class name>
 *       servlets.sessionmgr.initArgs=<name_value_list>
 *       *** 'servlets.config.' properties are now deprecated and should be moved to 
 *           contexts.properties file *** 
 *       servlets.config.respondCookieVersion=0
 *			 servlets.config.singleClassLoader=false
 *
 * 2. contexts.properties file syntax:
 *       context.<context_name>.initArgs=name_value_list
 *       context.<context_name>.sessionmgr=<session_manager_class_name>
 *       context.<context_name>.sessionmgr.initArgs=name_value_list
 *       context.<context_name>.respondCookieVersion=0
 *			 context.<context_name>.singleClassLoader=false
 *
 * 3. rules.properties file syntax:
 *       <virtual_path>=servlet_name
 *       or
 *       @<regexp>=<servlet_name
 *
 * 4. to turn singleClassLoader on<br>
 *    use servlets.config.singleClassLoader = true for the running server<br>
 *    or <br>
 *    use context.<context_name>.singleClassLoader = true for the given
 *    context<br>
 */

public class NSServletAdmin {

	public class AliasEntry {
		private String _name = null;
		private String _alias = null;
		private String _host = null;
		private String _ip = null;

		/**
		 * Virtual base URI
		 */
		public String getAlias() {
			return _alias;
		}

		/**
		 * If used, the virtual server hostname
		 */
		public String getHost() {
			return _host;
		}

		/**
		 * If used, the virtual server IP address
		 */
		public String getIPAddress() {
			return _ip;
		}

		/**
		 * The servlet name for the given context
		 */
		public String getServletName() {
			return _name;
		}

		public boolean isValid() {
			return _alias != null
				&& _name != null;
		}

		/**
		 * Virtual base URI
		 */
		public void setAlias(String a) {
			_alias = SlashUtil.normalizeUriValue(a);
		}

		/**
		 * If used, the virtual server hostname
		 */
		public void setHost(String h) {
			_host = SlashUtil.normalizeValue(h);
		}

		/**
		 * If used, the virtual server IP address
		 */
		public void setIPAddress(String i) {
			_ip = SlashUtil.normalizeValue(i);
		}

		/**
		 * The servlet name for the given context
		 */
		public void setServletName(String s) {
			_name = SlashUtil.normalizeValue(s);
		}
	}

	public class AliasSet {

		private Hashtable host_ht = null;
		private Hashtable ip_ht = null;
		private AliasEntry root = null;

		public void add(AliasEntry alias, String host, String ip) {
			if (host != null) {
				if (host_ht == null)
					host_ht = new Hashtable();
				host_ht.put(host, alias);
				int n = host.indexOf('.');
				if (n != -1) {
					host_ht.put(host.substring(0,n), alias);
				}
			}
			else if (ip != null) {
				if (ip_ht == null)
					ip_ht = new Hashtable();
				ip_ht.put(ip, alias);
			}
			else
				root = alias;
		}
		
		public AliasEntry get(String host, String ip) {
			AliasEntry retval = null;
			if (host != null && host_ht != null) {
				retval = (AliasEntry)host_ht.get(host);
			}
			else if (ip != null && ip_ht != null) {
				retval = (AliasEntry)ip_ht.get(ip);
			}
			if (retval == null)
				retval = (AliasEntry)root;
			return retval;
		}
		
		public Enumeration getAllAliases() {
			Vector vec = new Vector();
			AliasEntry alias;
			
			if (root != null) {
				vec.addElement(root);
			}
			
			Enumeration en;
			if (host_ht != null) {
				en = host_ht.elements();
				while (en.hasMoreElements()) {
					alias = (AliasEntry)en.nextElement();
					vec.addElement(alias);
				}
			}
			if (ip_ht != null) {
				en = ip_ht.elements();
				while (en.hasMoreElements()) {
					alias = (AliasEntry)en.nextElement();
					vec.addElement(alias);
				}
			}
			return vec.elements();
		}
		
		public void remove(AliasEntry alias) {
			String host = alias.getHost();
			String ip = alias.getIPAddress();
			
			if (host_ht != null && host != null) {
				host_ht.remove(host);
				int n = host.indexOf('.');
				if (n != -1) {
					host_ht.remove(host.substring(0,n));
				}
			}
			if (ip_ht != null && ip != null) {
				ip_ht.remove(ip);
			}
			if (alias == root) {
				root = null;
			}
		}
	}

	/**
	 * Rules property file name
	 */
	public final static String rules_properties = "rules.properties";

	/**
	 * Servlets property file name
	 */
	public final static String servlets_properties = "servlets.properties";
	
	/**
	 * Contexts property file name
	 */
	public final static String contexts_properties = "contexts.properties";
	
	/**
	 * List of servlet names to be preloaded on csd startup 
	 */
	public final static String startup_property = "servlets.startup";

	/**
	 * <b> deprecated </b><br>
	 * The name of the servlet session manager class
	 * @deprecated
	 */
	public final static String sessionmgr_property = "servlets.sessionmgr";

	/**
	 * <b> deprecated </b><br>
	 * The parameters of session manager class specified by the
	 * name=value pairs
	 * @deprecated
	 */
	public final static String sessionmgr_initargs = 
			"servlets.sessionmgr.initArgs";

	/**
	 * <b> deprecated </b><br>
	 * The document root
	 * @deprecated
	 */
	public final static String config_docRoot = "servlets.config.docRoot";
	
	/**
	 * The prefix for all servlet property names
	 */
	public final static String pre_property = "servlet.";

	/**
	 * A postfix which defines the servlet's class name
	 */
	public final static String postclassname_property = ".code";

	/**
	 * A postfix which defines the servlet's classpath
	 */
	public final static String postclasspath_property = ".classpath";

	/**
	 * A postfix which defines the name of the servlet's context
	 */
	public final static String postcontext_property = ".context";

	/**
	 * A postfix which defines the servlet's init args
	 */
	public final static String postinitargs_property = ".initArgs";

	/**
	 * A postfix which defines whether to pre-load servlet at startup
	 */
	public final static String poststartup_property = ".startup";

	/**
	 * <b> deprecated </b><br>
	 * Servlet engine session expiration policy
	 * @deprecated
	 */
	public final static String config_sessionexp = 
			"servlets.config.sessionExpireOnClose";
	
	/**
	 * <b> deprecated </b><br>
	 * Number of seconds between the servlet checks for jsps and servlets
	 * have been modified
	 * @deprecated
	 */
	public final static String config_reloadInterval =
			"servlets.config.reloadInterval";
	
	/**
	 * <b> deprecated </b><br>
	 * Initial output stream buffer size
	 * @deprecated
	 */
	public final static String config_bufferSize =
			"servlets.config.bufferSize";
	
	/**
	 * <b> deprecated </b><br>
	 * Determines the behavior of getRealPath(String path)
	 * @deprecated
	 */
	public final static String config_realpath =
			"servlets.config.realPathFromRequest";

	/**
	 * <b> deprecated </b><br>
	 * Server Side Cookie manipulation by the engine
	 * @deprecated
	 */
	public final static String config_cookieVersion = 
			"servlets.config.respondCookieVersion";

	/**
	 * <b> deprecated </b><br>
	 * Tells the server engine to use single class loader for all
	 * servlets in the global context
	 * @deprecated
	 */
	public final static String config_singleClassLoader =
			"servlets.config.singleClassLoader";
	
	/**
	 * Context property prefix
	 */
	public final static String context_pre_property = "context.";

	/**
	 * The global context name
	 */
	public final static String context_global = "global";

	/**
	 * The session manager class name for this context
	 */
	public final static String context_sessionmgr_property = ".sessionmgr";

	/**
	 * Context specific initialization arguments
	 */
	public final static String context_initargs_property = ".initArgs";

	/**
	 * Context specific document root
	 */
	public final static String context_docRoot = ".docRoot";
	
	/**
	 * The parameters of session manager class specified by the
	 * name=value pairs for this context
	 */
	public final static String context_sessionmgr_args_property = 
			".sessionmgr.initArgs";

	/**
	 * Context specific respond cookie version
	 */
	public final static String context_cookieVersion = 
			".respondCookieVersion";

	/**
	 * Context specific getRealPathFromRequst property
	 */
	public final static String context_realpath = ".realPathFromRequest";

	/**
	 * Context specific session expiration policy
	 */
	public final static String context_sessionexp =
			".sessionExpireOnClose";
	
	/**
	 * Context specific respect request transparency property
	 */
	public final static String context_transparency =
			".includeTransparency";
	
	/**
	 * Context specific temporary directory
	 */
	public final static String context_tempDir =
			".tempDir";
	
	/**
	 * Context specific stream size
	 */
	public final static String context_streamSize =
			".bufferSize";

	/**
	 * Context specific initial size of the request output stream buffer
	 */
	public final static String context_bufferSize =
			".javaBufferSize";

	/**
	 * Number of seconds between the servlet checks for jsps and servlets
	 * have been modified in this context (applies to global context only)
	 */
	public final static String context_reloadInterval =
			".reloadInterval";
	
	/**
	 * Number of seconds after which the output stream is flushed
	 * since the last flush
	 */
	public final static String context_flushTimer =
			".outputStreamFlushTimer";
	
	/**
	 * Context specific check for the input stream data length
	 */
	public final static String context_lengthCheck =
			".inputStreamLengthCheck";

	/**
	 * Context Specific URI
	 */
	public final static String context_uri =
			".uri";

	/**
	 * Context specific host
	 */
	public final static String context_host = 
			".host";

	/**
	 * Context specific ip
	 */
	public final static String context_ip = 
			".ip";

	/**
	 * Context specific auth database name
	 */
	public final static String context_authdb = 
			".authdb";
	
	/**
	 * Context specific class path for this context
	 */
	public final static String context_classpath = 
			".classpath";
	
	/**
	 * Context specific server name for this virtual server
	 */
	public final static String context_serverName = 
			".serverName";
	
	/**
	 * The single class loader for all servlets in the context
	 */
	public final static String context_singleClassLoader =
			".singleClassLoader";
	
	/**
	 * Ignore content type setting in SSI
	 */
	public final static String context_contentTypeSSI =
			".contentTypeIgnoreFromSSI";

	/**
	 * Context specific parameter encoding
	 */
	public final static String context_parameterEncoding =
			".parameterEncoding";
	
	/**
	 * Context specific session cookie name (default NSES40Session)
	 */
	public final static String context_sessionCookie =
				".sessionCookie";
	
	/**
	 * isModified check
	 */
	public final static String context_isModified =
				".isModifiedCheckAggressive";
	
	/**
	 * Determines parameter name in which servlet expects it's encoding
	 */
	public final static String context_formEncodingHint =
				".formEncodingHint";	
	/**
	 * Determines whether or not the source encoding is to be encoded 
	 * in the cookie
	 */
	public final static String context_cookieEncoding =
				".enableCookieEncoding";
	
	/**
	 * Bad servlet msg
	 */
	public final static String msg_badServlet =
			"Config: servlet entry is incorrect or incomplete (%1)";

	/**
	 * Unloadable servlet on-startup preload
	 */
	public final static String msg_unknownServlet =
			 "Config: on-startup loaded servlet does not exist (%1)";
	
	/**
	 * Alias entry is incomplete
	 */
	public final static String msg_badAlias =
			 "Config: alias entry is incomplete or refers to a non-existing servlet (%1)";
	
	/**
	 * Virtual mapping is bad or non-existing
	 */
	public final static String msg_badVirtualMapping =
			"Config: Virtual mapping is bad or non-existing (%1)";
	
	/**
	 * Default session cookie name
	 */
	public final static String _defaultSessionCookieName = "NSES40Session";
	 
	/**
	 * Properties header
	 */
	public final static String msg_propsHeader = 
"# @(#)servlets.properties (autogenerated) %1\n" +
"#\n" +
"# Servlets Properties\n" +
"#\n" +
"# servlet.<servlet name>.code=class name (foo or foo.class)\n" +
"# servlet.<servlet name>.context=name of the context\n" +
"# servlet.<servlet name>.classpath=the url or path to the directory where classes are located (no backslashes)\n" +
"#                          or the list of directories (but not urls) or jar files, just like CLASSPATH\n" +
"# servlet.<servlet name>.initArgs=list of {name, value} pairs which can be accessed\n" +
"#                          by the servlet using the servlet API calls\n" +
"# servlet.<servlet_name>.startup=true\n" +
"#\n" +
"# For example:\n" +
"# servlet.wasp.code=WASPServlet\n" +
"# servlet.wasp.classpath=this is optional\n" +
"# servlet.wasp.initArgs=initial=0\n" +
"# servlet.wasp.context=global\n" +
"# servlet.wasp.startup=true\n" +
"#\n" +
"# General properties:\n" +
"#\n" +
"# Deprecated (use contexts.properties instead):\n" +
"# servlets.config.docRoot=E:/Netscape/SuiteSpot/docs (forward slashes only)\n" +
"# servlets.config.realPathFromRequest=false\n" +
"# servlets.config.respondCookieVersion=0\n" +
"# servlets.config.sessionExpireOnClose=false\n" +
"# servlets.sessionmgr=com.belrovio.server.http.session.SimpleSessionManager\n" +
"# servlets.sessionmgr.initArgs=\n" +
"# servlets.startup=hello,byebye\n (use servlet startup property instead)" +
"# servlets.config.reloadInterval=5\n" +
"# servlets.config.bufferSize=0\n" +
"# servlets.config.singleClassLoader=false\n" +
"################################# Servlets #############################\n";

	/**
	 * Context file header
	 */
	public final static String msg_contextHeader = 
"# @(#)contexts.properties (autogenerated) %1\n" +
"#\n" +
"# Contexts Properties:\n" +
"#\n" +
"# context.<context_name>.sessionmgr=session manager (some session managers\n" +
"#              (like MMapSessionManager) can only be instatiated once within the server\n" +
"# context.<context_name>.sessionmgr.initArgs=list of (name, value) pairs which will\n" +
"#              represent parameters specific to the session manager\n" +
"# context.<context_name>.initArgs=list of (name, value) pairs which will be added to\n" +
"#              this context's attributes\n" +
"# context.<context_name>.realPathFromRequest=(true|false) tells the server wheather to\n" +
"#              calculate getRealPath based on docRoot of the context or try to go through\n" +
"#              normal NSAPI steps\n" +
"# context.<context_name>.respondCookieVersion=(cookie version) tells the server wheather to\n" +
"#              respond with specific cookie version\n" +
"# context.<context_name>.sessionExpireOnClose(true|false) tells the server to mark session\n" +
"#              cookies as directed to expire when the user quits the browser\n" +
"# context.<context_name>.includeTransparency=(true|false) tells the server wheather to try\n" +
"#              to honor setting headers from the included servlet\n" +
"# context.<context_name>.tempDir=path (forward slashes only) - sets up Servlet API 2.2\n" +
"#              property for the temporary directory\n" +
"# context.<context_name>.reloadInterval=seconds - time interval within which the server\n" +
"#              checks for jsp and servlet files being modified (global context only)\n" +
"# context.<context_name>.javaBufferSize=bytes (deprecated)\n" +
"# context.<context_name>.bufferSize=bytes - initial http output stream buffer size\n" +
"# context.<context_name>.docRoot=path (forward slashes only) - this context document root\n" +
"#              when not specified - web server's document root will be used (default)\n" +
"# context.<context_name>.inputStreamLengthCheck=(true|false) - makes ServletInputStream\n" +
"#              to stop reading data, when Content-Length bytes are read\n" +
"# context.<context_name>.outputStreamFlushTimer=(seconds|0) - forces the stream to flush\n" +
"#              the data if certain time elapsed since the last flush; 0 - ignore it\n" +
"# context.<context_name>.uri=contex_uri_base - additional URI prefix which servces as\n" +
"#              a context base\n" +
"# context.<context_name>.host=hostname\n" +
"# context.<context_name>.ip=ip\n" +
"# context.<context_name>.authdb=name - authentication database\n" +
"# context.<context_name>.classpath=name - global classpath for this context\n" +
"# context.<context_name>.signleClassLoader=(true|false) - tells the servlet engine wheather\n" +
"#              to use a single class loader for all servlets in the context\n" +
"# context.<context_name>.serverName=name - server instance name\n" +
"# context.<context_name>.contentTypeIgnoreFromSSI=(true|false) - ignore setContentType\n" +
"#              when invoked from SSI\n" +
"# context.<context_name>.parameterEncoding=(utf8,none,auto) - advises the web server on\n" +
"#              how to decode parameters from forms\n" +
"# context.<context_name>.sessionCookie=cookie name- define a name for the session cookie\n" +
"# context.<context_name>.isModifiedCheckAggressive=(true|false) - determines whether to be\n" +
"#              aggressively checking dependencies for the servlet loader to reload modified servlets\n" +
"#\n" +
"# <context_name>=\"global\" is reserved for the global context. Every new context will inherit\n" +
"#              initial settings of the global context\n" +
"#\n" +
"# Context properties:\n" +
"# context.global.sessionmgr=com.belrovio.server.http.session.SimpleSessionManager\n" +
"# context.global.sessionmgr.initArgs=\n" +
"# context.global.initArgs=initial=0\n" +
"# context.global.realPathFromRequest=false\n" +
"# context.global.respondCookieVersion=0\n" +
"# context.global.sessionExpireOnClose=false\n" +
"# context.global.includeTransparency=true\n" +
"# context.global.tempDir=/tmp\n" +
"# context.global.reloadInterval=5\n" + 
"# context.global.javaBufferSize=0\n" +
"# context.global.bufferSize=4096\n" +
"# context.global.docRoot=/foo/bar\n" +
"# context.global.inputStreamLengthCheck=true\n" +
"# context.global.outputStreamFlushTimer=0\n" +
"# context.global.uri=/\n" +
"# context.global.host=\n" +
"# context.global.ip=\n" +
"# context.global.authdb=default\n" +
"# context.global.classpath=\n" +
"# context.global.singleClassLoader=false\n" +
"# context.global.contentTypeIgnoreFromSSI=true\n" +
"# context.global.parameterEncoding=utf8\n" +
"# context.global.sessionCookie=NSES40Session\n" +
"# context.global.isModifiedCheckAggressive=false\n" +
"# context.global.formEncodingHint=j_encoding\n" +
"#\n" +
"################################# Contexts #############################\n";

	/**
	 * Rules property file header 
	 */
	public final static String msg_rulesHeader =
"# Servlet rules properties (autogenerated) %1\n" +
"#\n" +
"# This file specifies the translation rules for invoking servlets.\n" +
"# The syntax is:\n" +
"#  <virtual-path>=<servlet-name>\n" +
"#  or\n" +
"#  @regular_expression=<servlet-name> (use double back-slashes)\n" +
"#\n" +
"# where <virtual-path> is the virtual path used to invoke the servlet,  \n" +
"# and <servlet-name> is the name of the servlet. Surrounding white space\n" +
"# is ignored. The ordering of the rules is not important, as the longest\n" +
"# match will always be used first. Use of regular expression can lead to\n" +
"# a heavy peformance penalty\n" +
"#\n" +
"# Example:\n" +
"# /simple=SimpleServlet\n" +
"# @.*\\.foo=wasp\n" +
"################################# rules ################################\n";
	
	/**
	 * Servlet property file
	 */
    	private File _fileServletsProperty;
	private File _fileRulesProperty;
	private File _fileContextsProperty;
	
	private ResUtil _res;
		
	/**
	 * The mapping of contexts to the context entries
	 */
	private Hashtable _contexts;
	
	/**
	 * The mapping of servlets to the servlet entries
	 */
    	private Hashtable _servlets;
    	
    	/**
    	 * The mapping of aliases to the servlets. Multiple aliases can point
    	 * to the same servlet
    	 */
    	private Hashtable _aliases;


	private String _prefix = null;
	
        private ContextEntry _ce = new ContextEntry();
        
        //
        // _aliasesByName is a support hashtable for deleting aliases
        // by given servlet name
        //
        private Hashtable _aliasesByName;
        
	public static String defaultEncoding = 
                        (new OutputStreamWriter
                        (new ByteArrayOutputStream())
                        .getEncoding());       	
    /**
     * @param prefix 	is the directory of the servlet property files relative
     *	to the current directory (null for the current directory)
     */
	public NSServletAdmin(String prefix) {
		_res = new ResUtil(this);
		_prefix = prefix;
		_fileServletsProperty =	(prefix == null)? 
			new File(servlets_properties):
	 		new File(prefix, servlets_properties);
		_fileRulesProperty = (prefix == null)?
			new File(rules_properties):
			new File(prefix, rules_properties);
		_fileContextsProperty = (prefix == null)?
			new File(contexts_properties):
			new File(prefix, contexts_properties);
		_contexts = new Hashtable();
		_servlets = new Hashtable();
		_aliases = new Hashtable();
		_aliasesByName = new Hashtable();
		_ce.setName(context_global);
		_contexts.put(context_global, _ce);
	}
	
	/**
	 * Adds a new servlet alias to the alias table for the existing servlet
	 * @param alias The new servlet alias
	 * @return True if success
	 */
	public boolean addAlias(AliasEntry alias) {
		if (!alias.isValid())
			return false;
	
		if (!servletExists(alias.getServletName()))
			return false;
			
		AliasSet set = getAliasSet(alias.getAlias());
		if (set == null) {
			set = new AliasSet();
			_aliases.put(alias.getAlias(), set);
		}
		set.add(alias, alias.getHost(), alias.getIPAddress());	
	        _aliasesByName.put(alias.getServletName(), alias);
		
		return true;
	}
	
        /**
	 * Adds a new context into context mapping
	 * @param context The new servlet context
	 * @return True if success
	 */	
	public boolean addContext(ContextEntry context) {
		_contexts.put(context.getName(), context);
		return true;
	}
	
	/**
	 * Adds a new servlet into servlet mapping
	 * @param servlet The new servlet
	 * @return True if success
	 */
	public boolean addServlet(ServletEntry servlet) {
		if (!servlet.isValid()) 
			return false;
		_servlets.put(servlet.getName(), servlet);
		return true;
	}

	/**
	 * Returns TRUE if the specified servlet alias exists
	 * @param alias The name of the alias
	 */
	public boolean aliasExists(String alias) {
		return getAlias(alias) != null;
	}
	
	/**
	 * Returns TRUE if the specified context exists
	 * @param context The name of the context
	 */
	public boolean contextExists(String context) {
		return _contexts.get(context) != null;
	}
        
	/**
	 * @return The servlet alias based only on the given URI
	 * @param alias The servlet URI alias
	 */
	public AliasEntry getAlias(String alias) {
		return getAlias(alias, null, null);
	}
		
	/**
	 * @return The servlet alias based on the given URI, virtual host or ip
	 * @param alias The servlet URI alias
	 * @param host The virtual hostname
	 * @param ip The server virtual ip
	 */
	public AliasEntry getAlias(String alias, String host, String ip) {
		AliasEntry retval = null;
		AliasSet set = getAliasSet(alias);
		if (set != null)
			retval = set.get(host, ip);
		return retval;
	}

	/**
	 * Returns an alias entry based on the given servlet name
	 * @param servlet_name The name of the servlet
	 */
	public AliasEntry getAliasByName(String servlet_name) {
	    return (AliasEntry)_aliasesByName.get(servlet_name);
	}
	
	/**
	 * Returns an alias set based on the given alias name (virtual path)
	 * @param alias The servlet virtual path
	 */
	public AliasSet getAliasSet(String alias) {
		return (AliasSet)_aliases.get(alias);
	}
	
	/**
	 * Returns all aliases 
	 */
	public Enumeration getAllAliases() {
		Vector vec = new Vector();
		Enumeration ev = _aliases.elements();
		Enumeration e;
		while (ev.hasMoreElements()) {
			AliasSet as = (AliasSet)ev.nextElement();
			e = as.getAllAliases();
			while (e.hasMoreElements())
				vec.addElement( (AliasEntry)e.nextElement() );
		}		
		return vec.elements();		
	}

        /**
         * Returns all contexts
         */
        public Enumeration getAllContexts() {
                return _contexts.elements();
        }

	/**
	 * Returns all servlets
	 */
	public Enumeration getAllServlets() {
		return _servlets.elements();
	}

        /**
         * Returns the context information for the given servlet context name
         * @param name The context name
         */
        public ContextEntry getContext(String name) { 
                return (ContextEntry)_contexts.get(name);
        }

        /*
         * @return The global context
         */
        public ContextEntry getGlobalContext() {
                return _ce;
        }

	/**
	 * Returns the servlet informaton for the given servlet name
	 * @param servletname The servlet name
	 */
	public ServletEntry getServlet(String servletname) {
		return (ServletEntry)_servlets.get(servletname);
	}

        /** 
         * Returns the context informaton of the named servlet
         * @param servletname The servlet name
         */ 
        public ContextEntry getServletContext(String servletname) {
    	 	ServletEntry servlet = getServlet(servletname);
       		return (servlet != null)? 
       			(ContextEntry)_contexts.get(servlet.getContext()) : null;
        } 

	/**
	 * Returns the servlet name for the given servlet URI based alias
	 * @param servlet_alias The servlet alias
	 */
	public String getServletName(String servlet_alias) {
		return getServletName(servlet_alias, null, null);
	}
	
	/**
	 * Returns the servlet name for the given servlet URI alias based on the
	 * virtual environment
	 * @param servlet_alias The servlet alias
	 * @param host The virtual server host
	 * @param ip The virtual server IP address
	 */
	public String getServletName(String servlet_alias, String host, 
					String ip) {
		AliasEntry alias = null;
		AliasSet set = (AliasSet)_aliases.get(servlet_alias);
		if (set != null) {
			alias = set.get(host, ip);
		}
		return (alias != null)? alias.getServletName(): null;
	}

	/**
	 * @return New servlet alias entry
	 */
        public AliasEntry newAliasEntry() {
            return new AliasEntry();
        }


	/**
	 * @return New servlet entry
	 */
        public ServletEntry newServletEntry() {
            return new ServletEntry();
        }

	/**
	 * Read servlet properties and servlet rules into the corresponding
	 * HashTables
	 * 
	 */
  	public void read() {
                Properties servlets = new Properties();
                Properties contexts = new Properties();
		String key;
                Enumeration en;
		try {
	              servlets.load(new FileInputStream(_fileServletsProperty));
		        // load the contexts file in case it exists
                      try {
                              contexts.load(new FileInputStream(_fileContextsProperty));
                      } catch (Exception e) {
                      }

                // fill the legacy properties it they exist
                _ce.legacy_fill(servlets);
                
                // fill contexts from the contexts properties 
                en = contexts.propertyNames();
                int n;
                ContextEntry ce;
                while (en.hasMoreElements()) {
        	      key = (String)en.nextElement();
             	      if (key.startsWith(context_pre_property)) { 
        	  	   if ((n=key.indexOf('.', context_pre_property.length())) != -1) {
               		 	String contextName =  
                                     key.substring(context_pre_property.length(),n); 
                         	ce = getContext(contextName);
                         	if (ce == null) {
                                   // Since we clone to get a new context entry,
                                   // cloned entry will have the same property
                                   // values as the global one. These 
                                   // properties might be replaced by new values
                                   // specified in file or legacy property
                                   ce = (ContextEntry)_ce.clone();
                                   ce.setName(contextName);
  	                           addContext(ce);
                                }
                         	ce.fill(contextName, contexts);
        		   }     
               	      } 
        	} 
			en = servlets.propertyNames();
			int limit;
			
			while (en.hasMoreElements()) {
				key = (String)en.nextElement();
				if (key.startsWith(pre_property)) {
					if ((limit=key.indexOf(postclassname_property, 
							pre_property.length())) 			
									!= -1) 
					{
						String name = key.substring(
							pre_property.length(), 
							limit);
						ServletEntry se = new ServletEntry();
				  		se.fill(name, servlets);	              
				}
			}
                }
	    }
		catch (Exception e) {
			LogUtil.log(0, e.toString());
		}
		// Read rules
		try {
			BufferedReader in = new BufferedReader
					( new FileReader(_fileRulesProperty) );
			String line;
			String st1, st2;
			StringTokenizer tokens;
			while ( ( line = in.readLine() ) != null ) {
			    if (line.length() == 0 || line.charAt(0) == '#')
			            continue;

				st1 = null;
				st2 = null;
			    	tokens = new StringTokenizer(line, "=");
			    	if (tokens.hasMoreTokens()) 
			    		st1 = tokens.nextToken();
			    	if (tokens.hasMoreTokens()) 
					st2 = tokens.nextToken();
					
				if (st2 == null || st1 == null)
					continue;
					
				ContextEntry context = getServletContext(st2);
	
				if (context != null) {
					String baseuri = context.getBaseURI();
                                        AliasEntry ae = new AliasEntry();
                                        ae.setServletName(st2);
                                        if (baseuri != null)
                                           ae.setAlias(new StringBuffer().append(baseuri).append('/').append(st1).toString());
                                        else
                                           ae.setAlias(st1);
					if ( !addAlias(ae) ) {
						LogUtil.log(0, 
							_res.getProp("msg_badAlias", st1));
					}
				} else {
					LogUtil.log(0, 
						_res.getProp("msg_badVirtualMapping", st2));
				}
			}
		}		
		catch (Exception e) {
		}


                String token;
                ServletEntry servlet;

		String doload = servlets.getProperty(startup_property);
		if (doload != null) {
			StringTokenizer tokens = new StringTokenizer(doload, ",");
		        while (tokens.hasMoreTokens()) {
	        	   token = tokens.nextToken();
       	        	   if ( (servlet = getServlet(token)) != null ) 
				   servlet.setLoadOnStartup(true);
			   else
				   LogUtil.log(0,
					_res.getProp("msg_unknownServlet", token));
               		}
		}
	}

	/**
	 * Removes alias info from the mapping table
	 * @param alias A servlet alias
	 */
	public void removeAlias(String alias) {
		removeAlias(alias, null, null);
	}

	/**
	 * Removes alias info from the mapping table
	 * @param alias A servlet alias
	 * @param host The hostname of the virtual server
	 * @param ip The ip address of the virtual server
	 */
	public void removeAlias(String alias, String host, String ip) {
		AliasEntry entry = getAlias(alias, host, ip);
		getAliasSet(alias).remove(entry);
                _aliasesByName.remove(entry.getServletName());
	}
	
        /**
         * Removes a context from the context mapping
         * @param context The servlet context
         */
	public void removeContext(String context) {
	        _contexts.remove(context);
                Enumeration en = _servlets.keys();
                while (en.hasMoreElements()) {
                        String name = (String)en.nextElement();
                        ServletEntry a = (ServletEntry)_servlets.get(name);
                        if (context.equals(a.getContext()))
                                removeServlet(a.getName());
                }
        }

	/**
	 * Removes a servlet (with all it's aliases) from the mapping table
	 * @param servlet A servlet
	 */
	public void removeServlet(String servlet) {
		_servlets.remove(servlet);
		Enumeration ev = _aliases.keys();
		while (ev.hasMoreElements()) {
			String key = (String)ev.nextElement();
			AliasSet as = (AliasSet)_aliases.get(key);
			Enumeration e = as.getAllAliases();
			while (e.hasMoreElements()) {
				AliasEntry a = (AliasEntry)e.nextElement();
				if (a.getServletName().equals(servlet))
					removeAlias(a.getAlias());
			}
		}
	}
		
	/** 
	 * Save servlet properties 
	 */
	public boolean save() {

		try {
                        if (_contexts.size() > 0) {
                                File contexts_backup = 
                                         (_prefix == null)?
                                         new File(contexts_properties + ".bak"):
                                         new File(_prefix, contexts_properties + ".bak");
                                File contexts_file =
                                         new File(_fileContextsProperty.getPath());
                                contexts_file.renameTo(contexts_backup);
                                PrintWriter contexts_out =
                                         new PrintWriter(new FileWriter(_fileContextsProperty));
                                contexts_out.println(_res.getProp("msg_contextHeader", (new Date()).toString()));
                                contexts_out.println();
                                Enumeration e = _contexts.elements();
                                while (e.hasMoreElements()) {
                                        ContextEntry ce = (ContextEntry)e.nextElement();
                                        ce.save(contexts_out);
                                }
                                contexts_out.close();
                        }
                } catch (Exception e) { 
        	        return false; 
    	        }


		if (_servlets.size() > 0) { 
    			try {
       	 		    	File serv_backup =
 		        		(_prefix == null)?
      				    	new File(servlets_properties + ".bak") :
			        	new File(_prefix, servlets_properties + ".bak");
			    	File serv_file =
				    	new File(_fileServletsProperty.getPath());
				serv_file.renameTo(serv_backup);
			    	PrintWriter serv_out = new PrintWriter(
				    new FileWriter(_fileServletsProperty) );
	    		    	int orderBy = 0;
	
		    	    	// print header
			    	serv_out.println(_res.getProp("msg_propsHeader", 
					(new Date()).toString()));
			    	serv_out.println();
			    
			    	Enumeration e = _servlets.elements();
			    	ServletEntry servlet;
			    
			    	while(e.hasMoreElements()) {
        			 	servlet = (ServletEntry)e.nextElement();
						
			    		if (servlet.getLoadOnStartup()) {
					    	if (orderBy++ == 0)
							serv_out.print(startup_property + '=');
					    	else
							serv_out.print(',');
				    		serv_out.print(servlet.getName());
				    	}
			    	}
	
		  	    	if (orderBy != 0) 
	 				serv_out.println();
                		e = _servlets.elements();
				while(e.hasMoreElements()) {
		        	  	servlet = (ServletEntry)e.nextElement();
				  	servlet.save(serv_out);
                		}
			    	serv_out.close();
			} catch (Exception e) { 
			    return false; 
			}
    		}    

  		if (_aliases.size() > 0) { 
	
	    		try {
                		File rules_backup =
		  			(_prefix == null)?
		  			    new File(rules_properties + ".bak") :
		  			    new File(_prefix, rules_properties + ".bak");
                        	File rules_file =
                			new File(_fileRulesProperty.getPath());
                        	rules_file.renameTo(rules_backup);
                        	PrintWriter rules_out =
                  		 	new PrintWriter(new FileWriter(_fileRulesProperty));
                        	rules_out.println(_res.getProp("msg_rulesHeader", 
						(new Date()).toString()));
                        	rules_out.println();
			
				Enumeration e = _aliases.elements();
			
				while (e.hasMoreElements()) {
					AliasSet a = (AliasSet)e.nextElement();
					Enumeration e2 = a.getAllAliases();
					while (e2.hasMoreElements()) {
						AliasEntry ae = 
							(AliasEntry)e2.nextElement();
                		        	rules_out.println(ae.getAlias() + '=' + 
						ae.getServletName());
					}
				}		
                		rules_out.close();
			}		
   		    	catch (Exception e) { 
				return false; 
  		    	}
		}    

   		return true;
	}
        
	/**
	 * Return TRUE if the specified servlet exists
	 */
	public boolean servletExists(String servletname) {
		return _servlets.get(servletname) != null;
	}
        
	/**
	 * Implementation holder of the servlet properties
	 */
	public class ServletEntry implements IServletProperties {

	    private String _name = null;
 	    private String _classname = null;
   	    private String _classpath = null;
   	    private Properties _props = null;
   	    private String _context = context_global;
	    private boolean _startup = false;
		       
	    /**
	     * Attempts to load specified servlet class
	     * @return True if success
	     */
	    public boolean canLoad() {

		if (!isValid()) 
		    return false;
		    
		String parent = null;
		if (_classpath != null) {
			File cp = new File(_classpath);
			if (cp.isDirectory()) {
				parent = _classpath;
			}
			else
				parent = cp.getParent();
			if (parent == null)
				parent = "/";
		}
		
		try {
		    Servlet servlet;
                    
                    // Should modified check be disabled here?
		    servlet = (Servlet)((new NSServletLoader(parent,false)).loadClass(_classname, true).newInstance());
		    return true;
		} catch (Exception e) {
		    return false;
		}
	    }
		   
    	/**
     	 * Fills this servlet instance from the Properties
     	 * @param name A servlet name
     	 * @param servlets A set of servlet properties
     	 */
    	void fill(String name, Properties servlets) {
    		Properties props = null;
	    	String code = servlets
			.getProperty(pre_property + name + postclassname_property);
    		String path = servlets
			.getProperty(pre_property + name + postclasspath_property);
		String context = servlets
			.getProperty(pre_property + name 
					+  postcontext_property);
		String initArgs = servlets
			.getProperty(pre_property + name + postinitargs_property);
		String startup = servlets
			.getProperty(pre_property + name + poststartup_property);
			
		if (initArgs != null)
			props = ResUtil.parsePropertyList(initArgs);
	    	
    		setName(name);
	    	setClassName(code);
		setClassPath(path);
		setInitArgs(props);
		if (startup != null)
			setLoadOnStartup(Boolean.valueOf(startup).booleanValue());
		if (context == null)
			context = context_global;
                setContext(context);
                if (!addServlet(this)) {
                	LogUtil.log(0, 
                		_res.getProp("msg_badServlet", name));
		}       
    	}

		/**
		 * Returns the fully qualified name of the servlet class
		 */
    	public String getClassName() {
    		return _classname;
    	}
    
		/**
		 * Returns the classpath
		 */
    	public String getClassPath() {
    		return _classpath;
    	}
           
        /**
         * Returns the context name for this servlet's context
         */
        public String getContext() {
                return _context;
        }                              	
   
        /** 
	 * Return servlet initialization arguments 
	 */
	public Properties getInitArgs() {
		return _props;
	}

		/**
		 * Returns TRUE if the servlet will be loaded on startup
		 */
    	public boolean getLoadOnStartup() {
    		return _startup;
    	}

		/**
		 * Returns the servlet name for this servlet instance 
		 */
    	public String getName() {
	    	return _name;
    	}

		/**
		 * Returns TRUE if the servlet name and class name are set
		 * and the servlet's context exists
		 */
    	public boolean isValid() {
	    	return _name != null
		    && _classname != null
                    && contextExists(_context);
    	}

    	void save(PrintWriter out) {
    		String objname = pre_property + getName();
	        Properties props = getInitArgs();
        
	   	out.println(objname + postclassname_property + '='
                	+ getClassName());

		if (getClassPath() != null)
        		out.println(objname + postclasspath_property + '='
                        	+ getClassPath());
               
                out.println(objname + postcontext_property + '='
                        + _context);                

		if (props != null && props.size() > 0) {		
	        	out.print( objname + postinitargs_property + '=');
        		SlashUtil.printProps(out, props);
		}
		
		if ( getLoadOnStartup() )
	   		out.println(objname + poststartup_property + '='
            	            + getLoadOnStartup());
        }
       
		/**
		 * Set the fully qualified name of the servlet class
		 */
        	public void setClassName(String s) {
	        	_classname = SlashUtil.normalizeValue(s);
        	}
    
		/**
		 * Set the classpath
		 */
        	public void setClassPath(String s) {
	        	_classpath = SlashUtil.normalizeValue(s);
	       	}
           
	        /**
	         * Set the context name for this servlet's context
	         */
	        public void setContext(String context) {
	        	_context = SlashUtil.normalizeValue(context);
	        }                                
	       
        	/** 
	      	 * Set servlet initialization arguments 
	      	 */
		public void setInitArgs(Properties props) {
			_props = (props != null && props.size() > 0)?
				props : null;
		}

		/**
		 * Mark the servlet for loading on startup
		 */
   		public void setLoadOnStartup(boolean bool) {
	    		_startup = bool;
		}

		/**
		 * Set the servlet name for this servlet instance.
		 */
	   	public void setName(String s) {
	    		_name = SlashUtil.normalizeValue(s);
    		}
    	}

	public class ContextEntry 
		implements IContextProperties, Cloneable
	{
	    private String _name = null;
 	    private String _sessionMgrName = null;
   	    private Properties _sessionMgrArgs = null;
   	    private Properties _initArgs = null;
   	    private String _sessionCookie = _defaultSessionCookieName;
            private int _respondCookieVersion = 0;
            private boolean _realPathFromRequest = false;
            private boolean _sessionExpireOnClose = false;
            private boolean _transparency = true;
            private boolean _inputStreamLengthCheck = true;
            private boolean _contentTypeIgnoredFromSSI = true;
                       
            private int _bufferSize = -1;
            private int _javaBufferSize = -1;
            private int _reloadInterval = 5;
            private int _outputStreamFlushTimer = 0;
                    
            private String _docRoot = null;
            private String _tempDir = null;           

            private String _uri = null;
            private String _host = null;
            private String _ip = null;
            private String _authDB = "default";
            private String _classpath = null; 
            private String _serverName = null;
            private boolean _singleCL = false;
            private boolean _isModified = false;        
	    private String _formEncodingHint = "j_encoding";    
            private boolean _cookieEncoding = true;
            private String _parameterEncoding = "auto";
       
            public ContextEntry() {
                // set defaults for this context - these will be overwritten
                // by contexts property values
                if (File.separatorChar == '/')
        	 	_tempDir = "/tmp";
                else {
        	 	String buf = EnvUtil.getenv("TEMP");
                        if (buf == null)
                    		buf = "C:/TEMP";
                        _tempDir = buf;
                }
        }

            public Object clone() 
        		throws CloneNotSupportedException
            {
        		return super.clone();
           }           

    	/**
     	 * Fills this context instance from the Properties
     	 * @param name A context name
     	 * @param contexts A set of context properties
     	 */
    	void fill(String name, Properties contexts) {
		String initArgs = contexts
			.getProperty(context_pre_property + name 
				+  context_initargs_property);
    		
                setName(name);
	    	
                if (initArgs != null)
	    		setInitArgs(ResUtil.parsePropertyList(initArgs));

	    	String mgr =  contexts
	   		.getProperty(context_pre_property + name 
				+ context_sessionmgr_property);
                if (mgr != null)
            		setSessionManagerClassName(mgr);

                String docRoot = contexts
        		.getProperty(context_pre_property + name
				+ context_docRoot);
                if (docRoot != null)
        		setDocRoot(docRoot);

	    	String command = contexts
	   		.getProperty(context_pre_property + name 
				+ context_sessionmgr_args_property);
      			
                if (command != null) 
	    		setSessionManagerArgs( 
							ResUtil.parsePropertyList(command) );
                
                String cookieVer = contexts
			.getProperty(context_pre_property + name
				+ context_cookieVersion);
                if (cookieVer != null) 
			setRespondCookieVersion(Integer.parseInt(cookieVer));
                else
			setRespondCookieVersion(0);
		
		String sessionExpire = contexts
			.getProperty(context_pre_property + name
				+ context_sessionexp);
		if (sessionExpire != null)
			setSessionExpireOnClose(Boolean.valueOf(sessionExpire).booleanValue());
	        
		String realpath = contexts
			.getProperty(context_pre_property + name
				+ context_realpath);
                if (realpath != null)
			setRealPathFromRequest(Boolean.valueOf(realpath).booleanValue());
	          
		String transparency = contexts
			.getProperty(context_pre_property + name
				+ context_transparency);
		if (transparency != null) 
			setIncludeTransparency(Boolean.valueOf(transparency).booleanValue());

		String inputStreamLengthCheck = contexts
			.getProperty(context_pre_property + name
				+ context_lengthCheck);
		if (inputStreamLengthCheck != null) 
			setInputStreamLengthCheck(Boolean.valueOf(inputStreamLengthCheck).booleanValue());

		String tempDir = contexts
			.getProperty(context_pre_property + name
				+ context_tempDir);
		if (tempDir != null) 
			setTempDir(tempDir);                              

		String bufferSize = contexts
			.getProperty(context_pre_property + name
				+ context_streamSize);
		if (bufferSize != null) 
			setBufferSize(Integer.parseInt(bufferSize));
                
		String javaBufferSize = contexts
			.getProperty(context_pre_property + name
				+ context_bufferSize);
		if (javaBufferSize != null) 
			setJavaBufferSize(Integer.parseInt(javaBufferSize));
		
		String reload = contexts
			.getProperty(context_pre_property + name
				+ context_reloadInterval);
		if (reload != null) 
			setReloadInterval(Integer.parseInt(reload));
		
		String timer = contexts
			.getProperty(context_pre_property + name
				+ context_flushTimer);
		if (timer != null) 
			setOutputStreamFlushTimer(Integer.parseInt(timer));
		        
                String uri = contexts
		        .getProperty(context_pre_property + name
				+ context_uri);
		if (uri != null) 
			setBaseURI(uri);
		
                String host = contexts
		        .getProperty(context_pre_property + name
				+ context_host);
		if (host != null) 
			setHost(host);
		
                String ip = contexts
		        .getProperty(context_pre_property + name
				+ context_ip);
		if (ip != null) 
			setIPAddress(ip);
		
                String authdb = contexts
		        .getProperty(context_pre_property + name
				+ context_authdb);
		if (authdb != null) 
			setAuthDB(authdb);
		
                String cp = contexts
		        .getProperty(context_pre_property + name
				+ context_classpath);
		if (cp != null) 
			setClassPath(cp);
		
		String sC = contexts
		        .getProperty(context_pre_property + name
				+ context_singleClassLoader);
		if (sC != null) 
			setSingleClassLoader(Boolean.valueOf(sC).booleanValue());
		
		String serverName = contexts
		        .getProperty(context_pre_property + name
				+ context_serverName);
		if (serverName != null) 
			setServerName(serverName);
		
		String contentTypeSSI = contexts
		        .getProperty(context_pre_property + name
				+ context_contentTypeSSI);
		if (contentTypeSSI != null) 
			setContentTypeIgnoredFromSSI(Boolean.valueOf(contentTypeSSI).booleanValue());
		
		String parameterEncoding = contexts
		        .getProperty(context_pre_property + name
				+ context_parameterEncoding);
		if (parameterEncoding != null) 
			setParameterEncoding(parameterEncoding);

		String sessionCookie = contexts
			.getProperty(context_pre_property + name
				+ context_sessionCookie);
		if (sessionCookie != null)
			setSessionCookie(sessionCookie);

		String isModified = contexts
			.getProperty(context_pre_property + name 
				+ context_isModified);
     
		if (isModified != null)
			setIsModifiedCheckAggressive(
					Boolean.valueOf(isModified).booleanValue());

		String formEncodingHint = contexts.getProperty(
	             context_pre_property + name + context_formEncodingHint);
		if (formEncodingHint != null)
		  setFormEncodingHint(formEncodingHint);

		String cookieEncoding = contexts.getProperty(
			  context_pre_property + name + context_cookieEncoding);
		if (cookieEncoding != null)
		  setCookieEncoding(Boolean.valueOf(cookieEncoding).booleanValue());

              }

        /**
         * Fills global context from the deprecated properties
         * @param servlets A set of servlet properties
         */
        void legacy_fill(Properties servlets) {
                String docRoot = servlets
                        .getProperty(config_docRoot);
                if (docRoot != null)
                        setDocRoot(docRoot);

                String mgr =  servlets
                        .getProperty(sessionmgr_property);
                if (mgr != null)
                        setSessionManagerClassName(mgr);

                String initArgs = servlets
                        .getProperty(sessionmgr_initargs);
                if (initArgs != null)
                        setSessionManagerArgs(ResUtil.parsePropertyList(initArgs));
                else
                	setSessionManagerArgs(null);

                String cookieVer = servlets
                        .getProperty(config_cookieVersion);
                if (cookieVer != null)
                        setRespondCookieVersion(Integer.parseInt(cookieVer));
                else
                	setRespondCookieVersion(0);

                String sessionExpire = servlets
                        .getProperty(config_sessionexp);
                if (sessionExpire != null)
                        setSessionExpireOnClose(Boolean.valueOf(sessionExpire).booleanValue());

                String realPath = servlets
                        .getProperty(config_realpath);
                if (realPath != null)
                        setRealPathFromRequest(Boolean.valueOf(realPath).booleanValue());

                String reload = servlets
                        .getProperty(config_reloadInterval);
                if (reload != null)
                        setReloadInterval(Integer.parseInt(reload));

                String bufferSize = servlets
                        .getProperty(config_bufferSize);
                if (bufferSize != null)
                        setJavaBufferSize(Integer.parseInt(bufferSize));

                String singleClassLoader = servlets
                        .getProperty(config_singleClassLoader);
                if (singleClassLoader != null)
                        setSingleClassLoader(Boolean.valueOf(singleClassLoader).booleanValue());
		}	

		/**
		 * Saves this context
		 * @param out Properties file into which this context will be
		 * written
		 */
    		void save(PrintWriter out) {
    			String context = getName();
			String sessionClass = getSessionManagerClassName();
	        	Properties sessionProps = getSessionManagerArgs();
                	Properties initArgs = getInitArgs();
                    	String value;
                            int bufferSize;
                
                        value = getDocRoot();
                        if (value != null) {
	        	     out.println(context_pre_property + context
                                + context_docRoot + '=' + value);
                        }
	        
                        if (sessionClass != null) {
                    		out.println(context_pre_property + context
                            	+ context_sessionmgr_property + '=' + sessionClass);
                		if (sessionProps != null && sessionProps.size() > 0) {		
                        	        out.print(context_pre_property + context
                                	+ context_sessionmgr_args_property  + '=');
                                	SlashUtil.printProps(out, sessionProps);
                		}
                	}
						
                	if (initArgs != null && initArgs.size() > 0) {
                        	out.print(context_pre_property + context
                            	+ context_initargs_property + '=');
                        	SlashUtil.printProps(out, initArgs);
                	}
					
                        int intValue = getRespondCookieVersion();
                	if (intValue != 0) {  
                    		out.println(context_pre_property + context
                       		+ context_cookieVersion + '='
                        	+ intValue);
                	}
		
			boolean boolValue = getSessionExpireOnClose();
			if (boolValue) {
                    		out.println(context_pre_property + context
                    		+ context_sessionexp + '='
                    		+ boolValue);
                	}
		
                	boolValue = getRealPathFromRequest();
			if (boolValue) {
                    		out.println(context_pre_property + context
                        	+ context_realpath + '='
                        	+ boolValue);
                	}

			boolValue = getIncludeTransparency();
			if (!boolValue) {
                    		out.println(context_pre_property + context
                        	+ context_transparency + '='
                        	+ boolValue);
                	}

			boolValue = isContentTypeIgnoredFromSSI();
			if (!boolValue) {
                    		out.println(context_pre_property + context
                        	+ context_contentTypeSSI + '='
                        	+ boolValue);
                	}
			
			boolValue = getInputStreamLengthCheck();
			if (!boolValue) {
                    		out.println(context_pre_property + context
                        	+ context_lengthCheck + '='
                        	+ boolValue);
                	}
			
	        	value = getTempDir();
			if (value != null) {
                    		out.println(context_pre_property + context
                    		+ context_tempDir + '='
                    		+ value);
                	}

			bufferSize = getJavaBufferSize();
			if (bufferSize != -1) {
          			out.println(context_pre_property + context
                    		+ context_bufferSize + 
                    		'=' + bufferSize);          
			}
          	
	        	bufferSize = getBufferSize();
			if (bufferSize != -1) {
          			out.println(context_pre_property + context
                    		+ context_streamSize + 
                    		'=' + bufferSize);          
			}
          
			intValue = getReloadInterval();
			if (intValue != 5) {
          			out.println(context_pre_property + context
                    		+ context_reloadInterval + 
                    		'=' + intValue);          
			}
			
			intValue = getOutputStreamFlushTimer();
			if (intValue != 0) {
          			out.println(context_pre_property + context
                    		+ context_flushTimer + 
                    		'=' + intValue);          
			}
			
	        	value = getBaseURI();
			if (value != null) {
          			out.println(context_pre_property + context
                    		+ context_uri + 
                    		'=' + value);          
			}
          
	        	value = getHost();
			if (value != null) {
          			out.println(context_pre_property + context
                    		+ context_host + 
                    		'=' + value);          
			}
          
	        	value = getIPAddress();
			if (value != null) {
          			out.println(context_pre_property + context
                    		+ context_ip + 
                    		'=' + value);          
			}
          
	        	value = getAuthDB();
			if (value != null) {
          			out.println(context_pre_property + context
                    		+ context_authdb + 
                    		'=' + value);          
			}
          	
	        	value = getClassPath();
			if (value != null) {
          			out.println(context_pre_property + context
                    		+ context_classpath + 
                    		'=' + value);          
			}
          	
	        	boolValue = isSingleClassLoader();
			if (boolValue) {
          			out.println(context_pre_property + context
                    		+ context_singleClassLoader + 
                    		'=' + boolValue);          
			}
          	
		        boolValue = isModifiedCheckAggressive();
		        out.println(context_pre_property + context
                 		+ context_isModified + '=' + boolValue);	
			
	        	value = getServerName();
			if (value != null) {
          			out.println(context_pre_property + context
                    		+ context_serverName + 
                    		'=' + value);          
			}

	        	value = getParameterEncoding();
			if (value != null) {
          			out.println(context_pre_property + context
                    		+ context_parameterEncoding + 
                    		'=' + value);          
			}
			
			value = getSessionCookie();
			if (value != null) {
				out.println(context_pre_property + context
					+ context_sessionCookie + 
					'=' + value);
			}
		
			value = getFormEncodingHint();
			if (value != null) {
				out.println(context_pre_property + context
					+ context_formEncodingHint + 
					'=' + value);
			}

		        boolValue = isCookieEncoding();
			if (!boolValue) {
                        	out.println(context_pre_property + context
                                + context_cookieEncoding + 
                                '=' + boolValue);
			}
		
			// Write context name property 
			out.println(context_pre_property + context + ".name=" + context);
          	} 

			/**
			 * Return the context specific auth database name
			 */	
			public String getAuthDB() {
				return _authDB;
			}

			/**
			 * Returns the context specific virtual base URI
			 */
        		public String getBaseURI() {
                		return _uri;
        		}

                	/**
                	 * Returns the size of the output buffer
                	 */
			public int getBufferSize() {
				return _bufferSize;
			}

			/**
			 * Return the context specific class path
			 */
			public String getClassPath() {
				return _classpath;
      		  }
			
			/**
			 * Returns the session cookie
			 */
			public String getSessionCookie() {
				return _sessionCookie;
			}

		        /**
         		* Returns the document root 
		         */
		        public String getDocRoot() {
                		return _docRoot;
		        }

			/**
			 * Returns the form encoding hint
			 */
			public String getFormEncodingHint() {
				return _formEncodingHint;
			}

        		/**
	         	* Returns the context specific virtual host
			*/
        		public String getHost() {
                		return _host;
        		}

        		/** 
         		* Returns the context specific virtual ip address
        	 	* @return the ip address
         		*/
        		public String getIPAddress() {
             			return _ip;
        		} 

                      	/**
                        * Returns the context specific include transparency mode
                        * The default is true.
                        * @return include transparency mode
                        */
                	public boolean getIncludeTransparency() {
	                	return _transparency;
        	        }

		/** 
		 * Return the context specific initialization arguments 
		 */
		public Properties getInitArgs() {
			return _initArgs;
		}

		/**
       		 * Returns the context specific input stream length check
        	 * The default is true.
        	 * @return input stream length check value
         	*/
        		public boolean getInputStreamLengthCheck() {
                	return _inputStreamLengthCheck;
        		}

                	/**
                	 * Returns the size of the java output buffer
                	 */
			public int getJavaBufferSize() {
				return _javaBufferSize;
			}

		/**
		 * Returns the name of this context
		 */
    		public String getName() {
	    		return _name;
    		}
					
			/**
			 * Return the context specific output stream timed flush
			 * (in seconds)
			 */
			public int getOutputStreamFlushTimer() {
				return _outputStreamFlushTimer;
			}

			/**
			 * Return the parameter encoding
			 */
			public String getParameterEncoding() {
				return _parameterEncoding;
			}

        		/**
                	 * Returns the context specific real path mode
	                 * The default is false.
        	         * @return Real path mode
	                 */
        		public boolean getRealPathFromRequest() {
                		return _realPathFromRequest;
        		}

        		/**
                	 * Returns the context specific reload interval
	                 * @return The reload interval
        	         */
        		public int getReloadInterval() {
	                	return _reloadInterval;
        		}

		        /**
	          	 * Returns the cookie version to respond with
	          	 */
         		public int getRespondCookieVersion() {
                		return _respondCookieVersion;
        		}
			
			/** 
			 * Return the context specific server name (virtual server)
			 */
			public String getServerName() {
       				return _serverName;       
			}

			/**
        		 * Returns true if expire session on close mode is set.
	        	 * The default is false.
        		 * @return Session on close mode
	         	 */
        		public boolean getSessionExpireOnClose() {
                		return _sessionExpireOnClose;
        		}

	        	/** 
		         * Return the session manager initialization arguments
        		 * @return The session manager arguments
         		 */
         		public Properties getSessionManagerArgs() {
                 		return _sessionMgrArgs;
         		} 

                        /**
                         * Returns the context specific session manager classname
                         * @return the session manager class name
                         */
                        public String getSessionManagerClassName() {
                                return _sessionMgrName;
                        }

			/**
			 * Return the temporary directory used for multipart/
			 * form-data located uploaded files
			 */
			public String getTempDir() {
				return _tempDir;
			}
			
        		/**
                        * Returns the context content type ignore from SSI
                        * The default is true.
                        * @return Content type ignore from SSI
        		*/
			public boolean isContentTypeIgnoredFromSSI() {
                		return _contentTypeIgnoredFromSSI;
        		}

			/**
			 * Returns TRUE if cookie encoding enabled
			 */
			public boolean isCookieEncoding() {
				return _cookieEncoding;
			}
			
			/**
       			 * Returns true if context is modified check-aggressive
			 */
		        public boolean isModifiedCheckAggressive() {
               			return _isModified;
        		}
			
        		/**
                	 * Returns the context single classloader flag
	                 * The default is false.
        	         * @return single classloader flag
	                 */
        		public boolean isSingleClassLoader() {
                		return _singleCL;
        		}

			/**
			 * Sets the context specific authdb name
			 */
			public void setAuthDB(String authdb) {
				_authDB = SlashUtil.normalizeValue(authdb);
				if (_authDB == null)
				   _authDB = "default";
			}
			
			/** 
			 * Set the context specific virtual base URI
			 */
	        	public void setBaseURI(String uri) {
        	        	_uri = SlashUtil.normalizeUriValue(uri);
			}
        
                	/**
	                 * Sets the size of the output buffer 
        	         */
               		public void setBufferSize(int size) {
                             if (size < 1024) size = 1024;
                             if (size > 65536) size = 65536;
                             _bufferSize = size;
			}

			/** 
			 * Set the context specific class path 
			 */
			public void setClassPath(String cp) {
				_classpath = SlashUtil.normalizeValue(cp);
			}

			/**
			 * Sets the context specific content type ignore from SSI
			 */
			public void setContentTypeIgnoredFromSSI(boolean ignored) {
                		_contentTypeIgnoredFromSSI = ignored;
        		}

			/**
			 * Sets the cookie encoding flag
			 */
			public void setCookieEncoding(boolean c) {
				_cookieEncoding = c;
			}
			
		        /**
         		 * Sets the document root
	         	 */
		        public void setDocRoot(String docRoot) {
                		_docRoot = SlashUtil.normalizeUriValue(docRoot);
        		}
			
			/**
			 * Sets the form encoding hint
			 */
			public void setFormEncodingHint(String encoding) {
				_formEncodingHint = encoding;
			}

		        /**
		         * Sets the context specific virtual host 
		         */
        		public void setHost(String host) {
	               		_host = SlashUtil.normalizeValue(host);
		        }

			/**
         		 * Sets the context specific virtual IP address 
	         	 */
		        public void setIPAddress(String ip) {
                		_ip = SlashUtil.normalizeValue(ip);
        		}

		        /**
                         * Sets context specific include transparency mode
        	         */
			public void setIncludeTransparency(boolean include) {
	                	_transparency = include;
        		}		

			/** 
		         * Sets context initialization arguments 
		         */
        		public void setInitArgs(Properties initArgs) {
		                _initArgs = initArgs;
		        }

		        /**
        		 * Sets the context specific input stream length check
	        	 */
			public void setInputStreamLengthCheck(boolean check) {
                		_inputStreamLengthCheck = check;
        		}
			
			/**
		         * Sets the context specific aggressive isModified check
        		 */
		        public void setIsModifiedCheckAggressive(boolean aggressiveCheck) {
                		_isModified = aggressiveCheck;
        		}
			

			/**
			 * Sets the size of the java output buffer
			 */
			public void setJavaBufferSize(int size) {
                          if (size < 1024) size = 1024;
                          if (size > 65536) size = 65536;
                          _javaBufferSize = size;
                       }
			

			/**
	         	 * Sets the name of the context
		         */
	    		public void setName(String name) {
		    		_name = SlashUtil.normalizeValue(name);
	    		}
			
			/**
			 * Sets the context specific output stream timed flush (in
			 * seconds). To turn it off, set this parameter to 0.
			 */
			public void setOutputStreamFlushTimer(int timer) {
				_outputStreamFlushTimer = timer;
			}
			
			/**
			 * Set Parameter Encoding
			 */
			public void setParameterEncoding(String encoding) {
				_parameterEncoding = encoding;
			}

			/**
			 * Sets the context specific real path mode
        		 */
		        public void setRealPathFromRequest(boolean real) {
                		_realPathFromRequest = real;
		        }

		        /**
        		 * Sets the context specific reload interval
		         */
        		public void setReloadInterval(int reload) {
	                	_reloadInterval = reload;
			 	if (_reloadInterval < 5)
			 		_reloadInterval = 5;
			 	if (_reloadInterval > 600)
					_reloadInterval = 600;
       			} 	

		        /**
         		 * Sets the cookie version to respond with
	         	 */
		         public void setRespondCookieVersion(int version) {
                		_respondCookieVersion = version;
        		}

			/** 
			 * Set the context specific server name (virtual server)
			 */
			public void setServerName(String name) {
				_serverName = SlashUtil.normalizeValue(name);
			}
			
			/**
			 * Sets the session cookie
			 */
			public void setSessionCookie(String cookie) {
				_sessionCookie = SlashUtil.normalizeValue(cookie);
				if (_sessionCookie == null)
					_sessionCookie = _defaultSessionCookieName;
			}

		        /**
         		 * Sets the context specific session expiration mode
        		 */
		        public void setSessionExpireOnClose(boolean expire) {
                		_sessionExpireOnClose = expire;
        		}

		        /**
        		 * Sets the session manager initialization arguments 
        		 */
		        public void setSessionManagerArgs(Properties sessionMgrArgs) {
                		_sessionMgrArgs = sessionMgrArgs;
        		}
        
		        /**
        		 * Sets the context specific session manager class name
		         */
        		public void setSessionManagerClassName(String name) {
                		_sessionMgrName = SlashUtil.normalizeValue(name);
        		} 
			
			/**
			 * Sets the context specific single Class Loader for all
			 * servlets in the context
			 */
			public void setSingleClassLoader(boolean singleCL) {
				_singleCL = singleCL;
			}
			
			/** 
			 * Sets temporary directory for multipart/form-data 
			 * uploaded files
			 */
			public void setTempDir(String directory) {
				_tempDir = SlashUtil.normalizeValue(directory);
				if (directory == null || 
					!new File(directory).isDirectory()) 
					{
					  if (File.separatorChar == '/')
							   _tempDir = "/tmp";
					  else {
						   String s = EnvUtil.getenv("TEMP");
				   		   if (s == null)
								s = "C:/WINNT/TEMP";
						   _tempDir = s;
						 }
					}
			}
	}
}
