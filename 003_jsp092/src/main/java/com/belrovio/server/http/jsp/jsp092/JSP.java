/*
 * Turns a JSP source buffer into the Java source of a servlet class. Parsing is recursive descent
 * over a JSPTokenizer. Each parseX method consumes one construct and returns a JSPTree node.
 * parseBlock collects sibling nodes on a growable stack that all nested blocks share and folds
 * them into a linked Block list. compile sets the file and buffer fields first, because include
 * handling in parseSSI reads and updates them. It then parses and writes the class opening, lets
 * the tree write the body, and closes the class.
 */
package com.belrovio.server.http.jsp.jsp092;

import com.belrovio.server.http.util.JSPMap;
import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class JSP {
	private ResUtil _res;
	/**
	 * Source file of the page being compiled; parseSSI resolves included files against its parent
	 * directory.
	 */
	File jspFile = null;
	/**
	 * Character buffer being parsed; replaced by the tokenizer's extended buffer whenever parseSSI
	 * appends an included file.
	 */
	char [] jspBuf = null;

	public JSP() {
		_res = new ResUtil(this);
		uniqueId = new UniqueId();
	}

	/**
	 * Prints each token as word, white space, opening or closing delimiter on standard output
	 * until EOF, then returns null.
	 */
	private final JSPTree _parse(char [] buf)
        throws Exception {
		JSPTokenizer jtok = new JSPTokenizer(buf);
		while (true) {
			switch (jtok.nextToken()) {
			case JSPTokenizer.EOF: return null;	/* end of input */
			default:
				System.out.println("Word: " + new String(jtok.b,
					jtok.beg, jtok.pos - jtok.beg));
				break;
			case JSPTokenizer.WSPACE:
				System.out.println("White space: " + new String(jtok.b,
					jtok.beg, jtok.pos - jtok.beg));
				break;
			case JSPTokenizer.O_DELIM:
				System.out.println("Opening delim: " + jtok.delim);
				break;
			case JSPTokenizer.C_DELIM:
				System.out.println("Closing delim: " + jtok.delim);
				break;
			}
		}
	}

	/**
	 * The fields must be set before parse, since include handling reads jspFile and may replace
	 * jspBuf. The returned array is jspBuf after parsing, which differs from buf when an include
	 * extended the tokenizer buffer. Any parse error or a non-Java language aborts with an
	 * exception before anything is written to out.
	 */
	public final char [] compile(File jspFile, char [] buf, String uri,
		PrintWriter out, JSPMap m)
        throws Exception {
		Hashtable beans = new Hashtable();
		Hashtable localBeans = new Hashtable();

		this.jspFile = jspFile;
		this.jspBuf = buf;
		JSPTree tree = parse(buf);

		tree.setBeans(beans);
		tree.setLocalBeans(localBeans);
		tree.mergeHTMLNodes();
		// Predefined bean names, mapped to the class names of the objects the generated service
		// method declares as request_bean__InternalNES and exception.
		beans.put("request", "com.belrovio.server.http.servlet.RequestBean");
		beans.put("exception", "java.lang.Throwable");
		if (tree.whatLanguage() != JSPTree.JAVA) {
			/* Only Java is implemented for now */
			throw new Exception(_res.getProp("msg_badLanguage",
				tree.getParseLine()));
		}

		/* At this point, we can generate opening of the servlet */
		Hashtable attrs = tree.getDeclaration(null);

		// The declaration attributes hold the imports, superclass, interfaces and declarations
		// that generateOpening places in the class header.
		generateOpening(out, uri, attrs, m);

		// The service method is still open after generateOpening, so the tree's output becomes its
		// body.
		tree.compile(out);

		/* At this point, we can generate closing of the servlet */
		generateClosing(out);

		return jspBuf;
	}

	/**
	 * Reads tokens until EOF or an opening delimiter and returns one HTML node spanning from beg.
	 * The node keeps the line where scanning began, not the line where it stopped.
	 */
	private final JSPTree consumeHTML(JSPTokenizer tok, int beg)
        throws Exception {
		int line = tok.line;

		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: consumeHTML (): line=" + tok.line +
				", pos=" + tok.pos + ", beg=" + beg);
		}
		while (true) {
			switch (tok.nextToken()) {
			case JSPTokenizer.EOF:
				return new JSPTree(this, JSPTree.HTML,
					new BufPointerPair(beg, tok.pos, tok.b,
						line), tok);
			case JSPTokenizer.O_DELIM:
				/* an opening delimiter ends the HTML text */
				tok.pushBack();
				return new JSPTree(this, JSPTree.HTML,
					new BufPointerPair(beg, tok.pos, tok.b,
						line), tok);
			}
		}
	}

	/**
	 * Closes the service method and the class that generateOpening left open.
	 */
	private final void generateClosing(PrintWriter out) {
		out.print("\n\tout.println(\"\");\n\t}\n}\n");
	}

	/**
	 * Writes the package line, fixed imports, class header, declarations, init method and the
	 * start of service. The class name comes from the cached URI and is split at its last dot. For
	 * example, "a.b.Page" gives package "a.b" and class "Page". A name without a dot keeps an
	 * empty package name.
	 */
	private final void generateOpening(PrintWriter out, String uri, 
		Hashtable attrs, JSPMap m) {
		String className = JSPMap.cacheToClass(uri);
		String packageName = "";
		String tClassName = className;
		int idx;

		idx = className.lastIndexOf(".");
		if (idx != -1) {
			packageName = className.substring(0, idx);
			tClassName = className.substring(idx+1);
		}

		String opening = "package "+ packageName + ";\nimport java.beans.*;\n" +
			"import java.util.*;\nimport java.io.*;\n" +
			"import javax.servlet.*;\nimport javax.servlet.http.*;\n" +
			"import com.belrovio.server.http.jsp.*;\n" +
			"import com.belrovio.server.http.jsp.jsp092.*;\n" +
			"import com.belrovio.server.http.servlet.*;\n";

		out.print(opening);
		/* Now print all imports listed in the declaration */
		BufPointerPair v = null;
		if (attrs != null) {
			v = (BufPointerPair)(attrs.get("import"));
		}
		// Each import value is split on ';' and ','; a value "java.net.*,java.text.*" writes two
		// import lines. Chained pairs are handled in turn through next.
		while (v != null) {
			StringTokenizer tok = new StringTokenizer(
				new String(v.b, v.beg, v.end-v.beg), ";,");

			while (tok.hasMoreTokens()) {
				out.print("import ");
				out.print(tok.nextToken());
				out.print(";\n");
			}
			v = v.next;
		}

		out.print("\npublic class "+tClassName+" extends ");

		BufPointerPair extend = null;

		if (attrs != null) {
			extend = (BufPointerPair)(attrs.get("extends"));
		}
		// Without an extends attribute the generated class extends HttpServlet.
		if (extend == null) {
			out.print("HttpServlet");
		} else {
			out.write(extend.b, extend.beg, extend.end-extend.beg);
		}

		BufPointerPair imp = null;

		if (attrs != null) {
			imp = (BufPointerPair)(attrs.get("implements"));
		}
		// All chained implements values are written, separated by ", ".
		if (imp != null) {
			out.print(" implements ");
			do {
				out.write(imp.b, imp.beg, imp.end - imp.beg);
				imp = imp.next;
				if (imp != null)
					out.print(", ");
			} while (imp != null);
		}

		out.print(" {\n");

		if (attrs != null) {
			v = (BufPointerPair)(attrs.get("decls"));
		}
		// Declaration text is copied verbatim into the class body, in chain order.
		while (v != null) {
			out.write(v.b, v.beg, v.end - v.beg);
			v = v.next;
		}
		out.println("private char [] buf;\n");
		out.println("private java.util.Hashtable applicationBeans__InternalNES;\n");
		out.println("\npublic void init (ServletConfig config)\n\tthrows ServletException");
		out.println("{");
		out.println("    super.init (config);");
		// init takes the page buffer from the config attribute "jspFileBuffer", which requires the
		// config to be an NSServletConfig.
		out.println("    buf = (char [])(((NSServletConfig)config).getAttribute (\"jspFileBuffer\"));");
		out.println("    applicationBeans__InternalNES = new java.util.Hashtable ();");
		out.println("}");
		// These locals are what generated scriptlet code can refer to, such as out, in, request
		// and exception.
		out.print("\npublic void service (HttpServletRequest request, HttpServletResponse response)\n" +
			"\tthrows ServletException, IOException {\n"+
			"\tNSHttpServletRequest request__InternalNES = (NSHttpServletRequest)request;\n" +
			"\tPrintWriter out = response.getWriter ();\n" +
			"\tBufferedReader in = request__InternalNES.getReader();\n" +
			"\tThrowable exception = (Throwable)request__InternalNES.getAttribute(\"exceptionBean\");\n" +
			"\tHttpSession session__InternalNES;\n\t");
		out.print("RequestBean request_bean__InternalNES = new RequestBean " +
			"(request__InternalNES);\n\t");
	}

	public String getErrorPage() {
		return _errPage;
	}

/* For messages in JSP.java */
public static final String msg_badScriptletTag = "JSP parse error (line %1) - Incomplete scriptlet tag";
public static final String msg_badTagEnding = "JSP parse error (line %1) - Incomplete tag ending of %2";
public static final String msg_badLanguage = "JSP parse error (line %1) - unknown language";
public static final String msg_compileError = "Unknown compile error %1";
public static final String msg_includeFile = "JSP parse error (line %1) - unable to open included file %2";

	private String _errPage = null;

	/**
	 * A fresh tokenizer is parsed as one top-level block with no end tag, so parsing runs to EOF.
	 * An empty buffer yields null.
	 */
	public final JSPTree parse(char [] buf)
        throws Exception {
		JSPTokenizer tok = new JSPTokenizer(buf);

		return parseBlock(tok, null);
	}

	/**
	 * Handles a directive up to its script closing delimiter. EOF before that fails with the line
	 * where the directive began.
	 */
	private final JSPTree parseAt(JSPTokenizer tok)
		throws Exception {
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: parseAt (): line=" + tok.line +
				", pos=" + tok.pos);
		}
		int beg = tok.pos;
		int line = tok.line;

		while (true) {
			switch (tok.nextToken()) {
			case JSPTokenizer.EOF:
				throw new Exception(_res.getProp("msg_badScriptletTag", line));
			case JSPTokenizer.C_DELIM:
				switch (tok.delim) {
				case JSPTokenizer.C_SCR: {
				    BufPointerPair pair =
					new BufPointerPair(beg, tok.beg,
					tok.b, line);

				    // Only the first line of the directive is searched case-insensitively for the
				    // errorpage pattern. The '*' characters appear to act as wildcards around the
				    // '='.
				    int eindx = pair.stopsAtNoCase("errorpage*=*",
					pair.beg, pair.endOfLine(pair.beg));

				    if (eindx != -1) {
					if (LogUtil.enableTrace) {
					    LogUtil.TRACE(5, "parseAt(): "+
						"stop at errorpage, eindx=" +
						eindx);
					}
					// The pair is narrowed to the value and trimmed of quotes and semicolons to
					// extract the page name. Its bounds are then restored so the At node still
					// covers the whole directive.
					pair.beg = eindx;
					pair.trim("\";");
					setErrorPage(new String(pair.b,
					    pair.beg, pair.end-pair.beg));
					pair.beg = beg; pair.end = tok.beg;
					if (LogUtil.enableTrace) {
					    LogUtil.TRACE(5, "parseAt(): "+
						"errorpage set");
					}
				    }
				    return new JSPTree(this, JSPTree.At,
					pair, tok);
				}
				default: continue;
				}
			default: continue;
			}
		}	
	}

	/**
	 * Reads a tag up to its default closing delimiter and returns a node of the given kind. Unlike
	 * the script forms, EOF here is not an error: the text read so far becomes HTML.
	 */
	private final JSPTree parseBeanTags(JSPTokenizer tok, int kind)
        throws Exception {
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: parseBeanTags (): line=" + tok.line
				+ ", pos=" + tok.pos);
		}
		int beg = tok.pos;
		int line = tok.line;

		while (true) {
			switch (tok.nextToken()) {
			case JSPTokenizer.EOF:
				return new JSPTree(this, JSPTree.HTML,
					new BufPointerPair(beg, tok.pos, tok.b,
						line), tok);
			case JSPTokenizer.C_DELIM:
				switch (tok.delim) {
				case JSPTokenizer.DEFAULT:
			return new JSPTree(this, kind, new BufPointerPair(beg, tok.beg, tok.b, line), tok);
				default: continue;
				}
			default:continue;
			}
		}
	}

	/**
	 * Nested calls share parserStack. initialTop marks where this block's nodes begin, so only
	 * nodes pushed by this call are popped at the end.
	 */
	private final JSPTree parseBlock(JSPTokenizer tok, String endTag)
        throws Exception {
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: parseBlock (): endtag= " +
				((endTag == null) ? "none" : endTag) + ", line=" + tok.line +
				", pos=" + tok.pos);
		}
		JSPTree initialTop = parserStackTop;
		JSPTree node;

		while ((node = parseNext(tok, endTag)) != null) {
			/* an included file was merged into the buffer */
			if (node.kind == JSPTree.NOTHING) {
				continue;
			}
			// One token of lookahead decides the end of input. At top level EOF simply ends the
			// block. Inside a tag body it means the closing tag is missing, which is an error.
			switch (tok.nextToken()) {
			case JSPTokenizer.EOF:
				if (endTag == null) {
					pushNode(node);
				} else {
					/* Illegal ending */
					parserStack = null;
					throw new Exception(_res.getProp(
						"msg_badTagEnding",
						tok.line, endTag));
				}
				break;
			default:
				pushNode(node);
				tok.pushBack();
			}
		}
		
		JSPTree listOfPairs = null;

		// Popping in reverse builds a right-nested list in source order. Pushed A, B, C become
		// Block(A, Block(B, Block(C, null))). The result is null when nothing was pushed.
		while (parserStackTop != initialTop) {
			listOfPairs = new JSPTree(this, JSPTree.Block,
				new TreePair(popNode(), listOfPairs), tok);
		}
		return listOfPairs;
	}

	/**
	 * Handles a declaration up to its script closing delimiter; EOF first fails with the starting
	 * line.
	 */
	private final JSPTree parseDecl(JSPTokenizer tok)
        throws Exception {
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: parseDecl (): line=" + tok.line +
				", pos=" + tok.pos);
		}
		int beg = tok.pos;
		int line = tok.line;

		while (true) {
			switch (tok.nextToken()) {
			case JSPTokenizer.EOF:
				throw new Exception(_res.getProp("msg_badScriptletTag", line));
			case JSPTokenizer.C_DELIM:
				switch (tok.delim) {
				case JSPTokenizer.C_SCR:
				return new JSPTree(this, JSPTree.Decl,
					new BufPointerPair(beg, tok.beg, tok.b,
						line), tok);
				default: continue;
				}
			default: continue;
			}
		}
	}

	private final JSPTree parseHTML(JSPTokenizer tok)
		throws Exception {
		return consumeHTML(tok, tok.pos);
	}

	/**
	 * Dispatches on the next token. Each script-style opening delimiter goes to its own parser, a
	 * default delimiter may begin a tag, and everything else is HTML. Returns null at EOF, and
	 * parseTag returns null on the matching end tag; both end the caller's parseBlock loop.
	 */
	private final JSPTree parseNext(JSPTokenizer tok, String endTag)
		throws Exception {
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: parseBlock (): endtag= " +
				((endTag == null) ? "none" : endTag) + ", line=" + tok.line +
				", pos=" + tok.pos);
		}
		switch (tok.nextToken()) {
		case JSPTokenizer.EOF:
			return null;
		case JSPTokenizer.O_DELIM:
			switch (tok.delim) {
			case JSPTokenizer.DEFAULT:
				/* check for JSP tags */
				tok.pushBack();
				return parseTag(tok, endTag);
			case JSPTokenizer.O_SCR:
				return parseScriptlet(tok);
			case JSPTokenizer.O_SCRX:
				return parseScriptletExpr(tok);
			case JSPTokenizer.O_AT:
				return parseAt(tok);
			case JSPTokenizer.O_DECL:
				return parseDecl(tok);
			case JSPTokenizer.O_SSI:
				return parseSSI(tok);
			default:
				tok.pushBack(); /* This is for < */
				return parseHTML(tok);
			}
		default:
		}
		tok.pushBack();
		return parseHTML(tok);
	}

	/**
	 * Handles a server-side include up to its closing delimiter. Include files are only expanded
	 * when the system property is set to a value other than "0"; otherwise an SSI node is
	 * returned.
	 */
	private final JSPTree parseSSI(JSPTokenizer tok)
        throws Exception {
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: parseSSI (): line=" + tok.line +
				", pos=" + tok.pos);
		}
		int beg = tok.pos;
		int line = tok.line;

		while (true) {
			switch (tok.nextToken()) {
			case JSPTokenizer.EOF:
				throw new Exception(_res.getProp("msg_badScriptletTag", line));
			case JSPTokenizer.C_DELIM:
				switch (tok.delim) {
				case JSPTokenizer.C_SSI:
				{
				BufPointerPair pair = new BufPointerPair(beg, tok.beg, tok.b, line);

				boolean createTree = false;

				/* Check whether chain include is supported */
				String chainInclude = System.getProperty(
					"nes.jsp.chainInclude");

				if (chainInclude != null && !chainInclude.equals("0")) {

					/* Now check the definition if this is include, then
					 * read the content into temporary buffer and re-parse
					 */
	
					String directive = new String(
						pair.b, pair.beg, pair.end-pair.beg);
					String key = null;
					String kind = null;
					String file = null;
					FileReader fReader = null;

					JSPStringTokenizer jtok =
						new JSPStringTokenizer(directive, "= \t\n\r");

					// The directive is split on '=' and white space, so include file="x.html"
					// yields "include", "file" and, after quote stripping, x.html.
					key = jtok.nextToken();
					kind = jtok.nextToken();
					file = JSPTree.stripQuotes(jtok.nextToken());

					if (key.equalsIgnoreCase("include") &&
					    kind.equalsIgnoreCase("file"))
					{
						try {
							// The included path is taken relative to the directory of the page
							// being compiled.
							File f = new File(jspFile.getParent() + "/" + file);
							char [] b = new char[(int)f.length()];

							fReader = new FileReader(f);
							fReader.read(b);
							fReader.close(); fReader = null;

							/* Append the included content to the tokenizer buffer */
							tok.extendArrayBuffer(b);
							// The tokenizer now owns a larger array, so jspBuf follows it and
							// compile returns the extended buffer.
							jspBuf = tok.b;
							b = null; // release to gc
							createTree = true;
						}
						catch (Exception e) {
							if (fReader != null) {
								try {
								    fReader.close();
								} catch (Exception ign) {}
							}
							// Any failure while reading closes the reader if still open and is
							// reported as one include error with the file name.
							throw new Exception(_res.getProp("msg_includeFile",
								tok.getLine(), file));
						}
					}
				}
				if (createTree) {
					return new JSPTree(this, JSPTree.NOTHING, pair, tok);
				} else {
					return new JSPTree(this, JSPTree.SSI, pair, tok);
				}
				}
				default: continue;
				}
			default: continue;
			}
		}
	}

	/**
	 * Called with the tokenizer rewound to the start of the script tag. It first scans to the
	 * first closing delimiter of any kind, which ends the opening tag.
	 */
	private final JSPTree parseScript(JSPTokenizer tok)
        throws Exception {
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: parseScript (): line=" + tok.line +
				", pos=" + tok.pos);
		}
		int beg = tok.pos;
		int line = tok.line;
		int tokType;

		while ((tokType=tok.nextToken()) != JSPTokenizer.EOF && tokType != JSPTokenizer.C_DELIM) {
			continue;
		}
		if (tokType == JSPTokenizer.EOF) {
			throw new Exception(_res.getProp("msg_badScriptletTag", tok.line));
		}

		/* Is this a server side script? */

		int attrstart = tok.pos;
		int attrline = tok.line;
		
		BufPointerPair fragment = new BufPointerPair(beg, attrstart,
			tok.b, attrline);

		// A runat=server attribute, matched case-insensitively within the opening tag, makes the
		// body a Decl node. The body spans from after the opening tag to the script closing
		// delimiter.
		if (fragment.stopsAtNoCase("runat*=*server", beg, attrstart)
			!= -1) {

			/* A server script */
			tok.blind();
			while (true) {
				switch (tok.nextToken()) {
				case JSPTokenizer.EOF:
					throw new Exception(_res.getProp("msg_badScriptletTag", attrline));
				case JSPTokenizer.C_DELIM:
					switch (tok.delim) {
					case JSPTokenizer.C_SCR:
					return new JSPTree(this, JSPTree.Decl,
						new BufPointerPair(attrstart, tok.beg, tok.b, attrline),
						tok);
					default: continue;
					}
				default: continue;
				}
			}
		}

		/* Otherwise it is an HTML */
		return consumeHTML(tok, beg);
	}

	/**
	 * Handles a scriptlet up to its script closing delimiter; EOF first fails with the starting
	 * line.
	 */
	private final JSPTree parseScriptlet(JSPTokenizer tok)
        throws Exception {
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: parseScriptlet (): line=" + tok.line +
				", pos=" + tok.pos);
		}
		int beg = tok.pos;
		int line = tok.line;

		while (true) {
			switch (tok.nextToken()) {
			case JSPTokenizer.EOF:
				throw new Exception(_res.getProp("msg_badScriptletTag", line));
			case JSPTokenizer.C_DELIM:
				switch (tok.delim) {
				case JSPTokenizer.C_SCR:
			return new JSPTree(this, JSPTree.Scriptlet, new BufPointerPair(beg, tok.beg, tok.b, line), tok);
				default:continue;
				}
			default: continue;
			}
		}	
	}

	/**
	 * Same scan as parseScriptlet, but the node is a ScriptletExpr.
	 */
	final JSPTree parseScriptletExpr(JSPTokenizer tok)
        throws Exception {
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: parseScriptletExpr (): line=" +
				tok.line + ", pos=" + tok.pos);
		}
		int beg = tok.pos;
		int line = tok.line;

		while (true) {
			switch (tok.nextToken()) {
			case JSPTokenizer.EOF:
				throw new Exception(_res.getProp("msg_badScriptletTag", line));
			case JSPTokenizer.C_DELIM:
				switch (tok.delim) {
				case JSPTokenizer.C_SCR:
			return new JSPTree(this, JSPTree.ScriptletExpr, new BufPointerPair(beg, tok.beg, tok.b, line), tok);
				default:continue;
				}
			default:continue;
			}
		}	
	}

	/**
	 * Reads the default opening delimiter and the tag word. When the word is neither the awaited
	 * end tag nor a known tag name, the whole text from beg becomes HTML.
	 */
	private final JSPTree parseTag(JSPTokenizer tok, String endTag)
        throws Exception {
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: parseBlock (): endtag= " +
				((endTag == null) ? "none" : endTag) + ", line=" + tok.line +
				", pos=" + tok.pos);
		}
		int beg = tok.pos;
		int line = tok.line;

		if (tok.nextToken() != JSPTokenizer.O_DELIM) {
			tok.pushBack();
			return consumeHTML(tok, beg);
		}

		/* Well, something there. See what is next */

		switch (tok.nextToken()) {
		case JSPTokenizer.EOF:
			/* Well, actually, it is an html */
			return new JSPTree(this, JSPTree.HTML,
				new BufPointerPair(beg, tok.pos, tok.b, line), tok);
		case JSPTokenizer.WORD:
			/* So, might be a script */
			String tag = new String(tok.b, tok.beg, tok.pos - tok.beg);

			// endTag is "/" plus the opening word, so inside a loop block "/loop" ends the body.
			// At top level endTag is null and never matches. The end tag must close with a default
			// delimiter, or an error is thrown.
			if (tag.equalsIgnoreCase(endTag)) {

				/* Ah-ha, it's closing tag */
				while (true) {
					switch (tok.nextToken()) {
					case JSPTokenizer.EOF:
						throw new Exception(_res.getProp("msg_badTagEnding", line, endTag));
					case JSPTokenizer.C_DELIM:
						switch (tok.delim) {
						case JSPTokenizer.DEFAULT:
							return null;
						default:

					throw new Exception(_res.getProp("msg_badTagEnding", line, endTag));
						}
					default: continue;
					}
				}
			}

			/* Now actually process this tag */
			String closingTag = ((new Character('/')).toString()) + tag;

			/* The tag might be prefixed with jsp: */
			if (tag.length() > 4 && tag.substring(0, 4).equalsIgnoreCase("jsp:")) {
				tag = tag.substring(4);
				tok.beg += 4;	/* skip the jsp: string */
			}
			if (tag.equalsIgnoreCase("script")) {
				// Rewinds to the tag start so parseScript can rescan the opening tag for
				// attributes.
				tok.pushBack(beg);
		return parseScript(tok);
			}
			if (tag.equalsIgnoreCase("usebean")) {
				tok.pushBack();
				// Block tags pair a header node, read by parseBeanTags after the word is pushed
				// back, with a body parsed up to the matching closing tag.
				JSPTree t1 = parseBeanTags(tok, JSPTree.ExtendedTag);
				JSPTree t2 = parseBlock(tok, closingTag);
				return new JSPTree(this, JSPTree.BeanBlock,
					new TreePair(t1, t2), tok);
			}
			if (tag.equalsIgnoreCase("setoncreate")) {
				tok.pushBack();
		return parseBeanTags(tok, JSPTree.ExtendedTag);
			}
			if (tag.equalsIgnoreCase("setfromrequest")) {
				tok.pushBack();
		return parseBeanTags(tok, JSPTree.ExtendedTag);
			}
			if (tag.equalsIgnoreCase("display")) {
				tok.pushBack();
		return parseBeanTags(tok, JSPTree.DisplayTag);
			}
			if (tag.equalsIgnoreCase("loop")) {
				tok.pushBack();
				JSPTree t1 = parseBeanTags(tok, JSPTree.ExtendedTag);
				JSPTree t2 = parseBlock(tok, closingTag);
				return new JSPTree(this, JSPTree.LoopBlock,
					new TreePair(t1, t2), tok);
			}
			if (tag.equalsIgnoreCase("includeif")) {
				tok.pushBack();
				JSPTree t1 = parseBeanTags(tok, JSPTree.ExtendedTag);
				JSPTree t2 = parseBlock(tok, closingTag);
				return new JSPTree(this, JSPTree.IfBlock,
					new TreePair(t1, t2), tok);
			}
			if (tag.equalsIgnoreCase("excludeif")) {
				tok.pushBack();
				JSPTree t1 = parseBeanTags(tok, JSPTree.ExtendedTag);
				JSPTree t2 = parseBlock(tok, closingTag);
				return new JSPTree(this, JSPTree.IfBlock,
					new TreePair(t1, t2), tok);
			}
			/* Otherwise, treat it as HTML */
		default:
			return consumeHTML(tok, beg);
		}
	}

/**
 * Node stack shared by all parseBlock calls. parserStackTop always mirrors the top element, or is
 * null when the stack is empty.
 */
public JSPTree [] parserStack = new JSPTree[CHUNK_STACK_SIZE];
public JSPTree parserStackTop = null;
public int parserStackIndx = 0;
public int parserStackSize = CHUNK_STACK_SIZE;

/**
 * The stack must be non-empty. Popping updates parserStackTop to the new top, or to null when the
 * stack empties.
 */
public JSPTree popNode() {
	JSPTree tree = parserStack[--parserStackIndx];

	if (LogUtil.enableTrace) {
		LogUtil.TRACE(6, "JSP: popNode  (): parserStackIndx=" +
			parserStackIndx + ", " + tree.getDiagInfo());
	}
	if (parserStackIndx == 0) {
		parserStackTop = null;
	} else {
		parserStackTop = parserStack[parserStackIndx - 1];
	}
	return tree;
}

	/**
	 * Parses and prints the tree; errors go to standard error instead of being thrown.
	 */
	public final void print(char [] buf, PrintWriter out) {
		JSPTree tree;

		try {
			tree = parse(buf);
			tree.print(out, 100);
		} catch (Exception e) {
			System.err.println(_res.getProp("msg_compileError", e));
		}
	}

	public void pushNode(JSPTree tree) {
		if (LogUtil.enableTrace) {
			LogUtil.TRACE(6, "JSP: popNode  (): parserStackIndx=" +
				parserStackIndx + ", " + tree.getDiagInfo());
		}
		// A full stack grows by CHUNK_STACK_SIZE and keeps its existing entries, so 200 slots
		// become 400.
		if (parserStackIndx == parserStackSize) {
			parserStackSize += CHUNK_STACK_SIZE;

			JSPTree [] temp = new JSPTree[parserStackSize];

			for (int i=0; i<parserStackIndx; i++) {
				temp[i] = parserStack[i];
			}
			parserStack = temp;
		}
		parserStack[parserStackIndx++] = tree;
		parserStackTop = tree;
	}

	public void setErrorPage(String s) {
		_errPage = s;
	}

public Hashtable beans;
public Hashtable localBeans;
public int genNumber = 0;
public int genNumberForSSI = 0;
// the page's SSI config settings (errmsg, timefmt, sizefmt)
String _errMsg = null;
String _timeFmt = "%c";
String _sizeFmt = "bytes";

public UniqueId uniqueId;

/**
 * Initial stack capacity and the step by which pushNode grows it.
 */
static final public int CHUNK_STACK_SIZE = 200;

/**
 * Same import block that generateOpening writes after the package line.
 */
public static final String importClasses = "import java.beans.*;\nimport java.util.*;\nimport java.io.*;\nimport javax.servlet.*;\nimport javax.servlet.http.*;\nimport com.belrovio.server.http.jsp.*;\nimport com.belrovio.server.http.jsp.jsp092.*;\nimport com.belrovio.server.http.servlet.*;\n";

/**
 * Variant import list without java.beans and jsp092 that adds com.belrovio.javascript.
 */
public static final String importJSClasses = "import java.util.*;\nimport java.io.*;\nimport javax.servlet.*;\nimport javax.servlet.http.*;\nimport com.belrovio.javascript.*;\n\nimport com.belrovio.server.http.jsp.*;\nimport com.belrovio.server.http.servlet.*;\n";
}
