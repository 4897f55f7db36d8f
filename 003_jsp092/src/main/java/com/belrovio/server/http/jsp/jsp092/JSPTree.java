/*
 * Represents one node of a parsed JSP page and turns trees of such nodes into the Java source of a
 * servlet body. Each node has a kind and an opaque payload: leaf kinds carry a BufPointerPair
 * slice of the page buffer, and block kinds carry a TreePair of left and right children. The
 * whole-tree passes (compile, getDeclaration, mergeHTMLNodes, whatLanguage) walk the tree without
 * recursion, using the owning JSP's node stack. Bean, loop, if, display and SSI tags parse their
 * own attribute text and print code into the given PrintWriter. These passes share state through
 * pJsp: the beans and localBeans tables, the uniqueId source for generated names, and the SSI
 * settings and counter, so a bean tag must be compiled before any tag that names it.
 */
package com.belrovio.server.http.jsp.jsp092;

import com.belrovio.server.http.util.LogUtil;
import com.belrovio.server.http.util.ResUtil;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class JSPTree {
    /**
     * Node kinds stored in kind; compile, getKindName and the other passes switch on these values.
     * NOTHING has no case in any switch here and falls to each default branch.
     */
    static final int Block = 0;
    static final int Scriptlet = 1;
    static final int ExtendedTag = 21;
    static final int ExtendedBlock = 22;
    static final int BeanBlock = 23;
    static final int DisplayTag = 24;
    static final int LoopBlock = 25;
    static final int IfBlock = 26;
    static final int NOTHING = 404;
    static final int HTML = 3;
    static final int At = 4;
    static final int ScriptletExpr = 5;
    static final int SSI = 6;
    static final int Decl = 7;
    /**
     * Bean scopes picked by the lifespan attribute of a bean tag; compileBeanTag stores the bean
     * in the request, the session or the applicationBeans__InternalNES table for 0, 1 and 2
     * respectively.
     */
    static final int LIFESPAN_PAGE = 0;
    static final int LIFESPAN_SESSION = 1;
    static final int LIFESPAN_APPLICATION = 2;
    /**
     * Decides how opaque is cast in every pass and which branch of each switch handles the node.
     */
    public int kind;
    /**
     * Payload of the node, as the casts below show: a BufPointerPair slice of the source for HTML,
     * Scriptlet, ScriptletExpr, At, Decl, SSI and the tag kinds, or a TreePair of children for
     * Block, ExtendedBlock, BeanBlock, LoopBlock and IfBlock. A payload of the wrong type for the
     * kind makes those casts throw ClassCastException.
     */
    Object opaque;
    /**
     * Owning page compiler; every node of one page reads and changes its node stack, bean tables,
     * name counter and SSI settings.
     */
    JSP pJsp;
    /**
     * Script language codes returned by whatLanguage.
     */
    static final int JAVA = 0;
    static final int JS = 1;
    static final int UNKNOWN_LANGUAGE = 2;
    /**
     * Supplies the source line for error messages and trace output.
     */
    JSPLineInfo lInfo = null;
    /**
     * Builds the error message text from a msg_ key and its arguments.
     */
    private ResUtil _res = new ResUtil(this);

    /**
     * Message templates with %1, %2 and %3 slots; every getProp call passes the line number first,
     * then the tag name or offending value, under the same key names.
     */
    public static final String msg_badTag = "JSP parse error (line %1) - %2 tag is invalid";
    public static final String msg_badSetterType = "JSP parse error (line %1) - invalid bean setter type";
    public static final String msg_unknownSSI = "JSP parse error (line %1) - unrecognized command in SSI statement: %2";
    public static final String msg_unknownTagValue = "JSP parse error (line %1) - unrecognized value for %2 tag: %3";
    public static final String msg_undefBean = "JSP parse error (line %1) - undefined bean %2";
    public static final String msg_crackBean = "JSP parse error (line %1) - unable to locate correct properties for bean %2";

    JSPTree(JSP pjsp, int kind, Object opaque, JSPLineInfo lInfo) {
        this.kind = kind;
        this.opaque = opaque;
        this.pJsp = pjsp;

        // When the payload is itself a JSPLineInfo, it doubles as the node's line info and the
        // lInfo argument is ignored. Falling back to a DummyLineInfo afterwards leaves lInfo
        // non-null, so the lInfo.getLine() calls in the error paths have a receiver.
        if (opaque instanceof JSPLineInfo) {
            this.lInfo = (JSPLineInfo) opaque;
        } else {
            this.lInfo = lInfo;
        }

        if (this.lInfo == null) {
            this.lInfo = new DummyLineInfo();
        }

    }

    /**
     * Keeps several entries under one key by chaining them through BufPointerPair.next: the new
     * pointer is linked in front of the previous head and becomes the new head. Adding import A
     * and then import B leaves the table holding B, whose next is A, so readers of the chain see
     * entries in reverse order of discovery. Any next value the pointer already had is
     * overwritten.
     */
    void addToTable(String id, BufPointerPair ptr, Hashtable table) {
        ptr.next = (BufPointerPair) table.get(id);
        table.put(id, ptr);
    }

    /**
     * Emits the servlet statements for this subtree in source order. The current stack top is
     * saved as base, this node is pushed, and popping continues until the top is back at base.
     * Loop and if blocks call compile again on the same stack while outer nodes are still pending,
     * and each nested call stops at its own subtree without consuming them.
     */
    void compile(PrintWriter out) throws Exception {
        JSPTree base;
        TreePair tree;
        BufPointerPair bPtr;

        base = pJsp.parserStackTop;

        pJsp.pushNode(this);
        while (base != pJsp.parserStackTop) {
            JSPTree jt;

            jt = pJsp.popNode();
            switch (jt.kind) {
            case Scriptlet:

                bPtr = (BufPointerPair) jt.opaque;
                // Scriptlet code is copied verbatim after a comment giving the page line, so
                // errors in the generated source can be traced back to the page.
                out.print("// line: " + bPtr.line + "\n\t");
                out.write(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg);
                out.print("\n\t");
                continue;

            case HTML:
                bPtr = (BufPointerPair) jt.opaque;

                // An end of -1 marks an HTML node whose bytes mergeHTMLNodes already folded into
                // the preceding node, so it produces no write. Otherwise the generated call writes
                // the slice from buf by offset and length: beg 120 and end 180 give out.write
                // (buf, 120, 60).
                if (bPtr.end != -1) {
                    out.print("out.write (buf, " + bPtr.beg + ", " + (bPtr.end - bPtr.beg) + ");\n\t");
                }

                continue;

            case ScriptletExpr:

                bPtr = (BufPointerPair) jt.opaque;

                out.print("// line: " + bPtr.line + "\n\t");
                // The expression text is wrapped in out.print(...), so an expression a + b becomes
                // out.print(a + b); with the page text copied unchanged.
                out.print("out.print(");
                out.write(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg);
                out.print(");\n\t");

                continue;

            case Block:
            case ExtendedBlock:

                if (jt.kind == ExtendedBlock) {
                    System.err.println("Shouldn't be here");
                }

                tree = (TreePair) jt.opaque;

                // Right is pushed before left, so left, pushed last, is the next node popped and
                // the children are emitted in source order.
                if (tree.right != null) {
                    pJsp.pushNode(tree.right);
                }

                if (tree.left != null) {
                    pJsp.pushNode(tree.left);
                }

                continue;

            case BeanBlock:

                // Left is the bean tag and right is the chain of option tags. The code declares
                // the bean variable, applies set-on-create values, then copies request parameters,
                // and calls processRequest last, so request values overwrite creation defaults. A
                // bean block with no left node emits nothing.
                tree = (TreePair) jt.opaque;

                if (tree.left != null) {
                    BeanPair bp;

                    bp = tree.left.compileBeanBlock(out);

                    //
                    // If we have any options to evaluate, then evaluate them.
                    //

                    if (tree.right != null) {
                        tree.right.compileSetOnCreateTags(out, bp);
                        tree.right.compileSetFromRequestTags(out, bp);
                    }

                    //
                    // Then process the bean as needed *post* evaluation
                    // of its options.
                    //

                    jt.finishBeanBlock(out, bp);
                }

                continue;

            case ExtendedTag:
                jt.handleUserTag((BufPointerPair) jt.opaque, out);

                continue;

            case DisplayTag:
                jt.handleDisplayTag(out);
                continue;

            // Loop and if blocks are not expanded by this switch; each compiles its own body, so
            // the body lands inside the statement it emits.
            case LoopBlock:
                jt.compileLoopBlock(out);
                continue;

            case IfBlock:
                jt.compileIfBlock(out);
                continue;

            // After the SSI code is produced, control falls into the Decl case, which only
            // continues. Decl and At nodes emit nothing in this pass; getDeclaration collects them
            // separately.
            case SSI:
                jt.handleSSI(out);

            case Decl:
                continue;

            default:
                continue;
            } // switch
        }

        return;
    }

    /**
     * Parses the attribute text of a bean tag and emits its declaration through compileBeanTag.
     * The first seven characters of the slice are skipped, and the rest is tokenized on '=' and
     * white space. name and a recognized lifespan are required; type and class default to each
     * other.
     */
    BeanPair compileBeanBlock(PrintWriter out) throws Exception {
        String beanId;
        String beanType;
        String beanClass = null;
        String lifespan;
        String scriptlet;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileBeanBlock (): line=" + getParseLine());
        }

        BufPointerPair bPtr = (BufPointerPair) opaque;
        scriptlet = new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg);

        int b = 7;
        JSPStringTokenizer st = new JSPStringTokenizer(scriptlet.substring(b), "= \t\n\r");
        int i = -1;
        boolean err = false;

        beanId = null;
        beanType = null;
        beanClass = null;
        lifespan = null;

        while (st.hasMoreElements()) {
            String token = st.nextToken();

            // Each keyword takes the following token, with surrounding quotes removed, as its
            // value and is matched ignoring case. An unknown keyword, or a keyword with no value
            // token after it, ends the scan with the error flag set.
            try {
                if (token.equalsIgnoreCase("name"))
                    beanId = stripQuotes(st.nextToken());
                else if (token.equalsIgnoreCase("type"))
                    beanType = stripQuotes(st.nextToken());
                else if (token.equalsIgnoreCase("class"))
                    beanClass = stripQuotes(st.nextToken());
                else if (token.equalsIgnoreCase("lifespan")) {
                    lifespan = stripQuotes(st.nextToken());
                    // Lifespan values are compared ignoring case. Any value other than page,
                    // session or application leaves i at -1, which the check below reports as a
                    // bad USEBEAN tag.
                    if (lifespan.toLowerCase().equals("page"))
                        i = LIFESPAN_PAGE;
                    if (lifespan.toLowerCase().equals("session"))
                        i = LIFESPAN_SESSION;
                    if (lifespan.toLowerCase().equals("application"))
                        i = LIFESPAN_APPLICATION;
                } else {
                    err = true;
                    break;
                }
            } catch (StringIndexOutOfBoundsException se) {
            } catch (NoSuchElementException ne) {
                err = true;
                break;
            }
        }

        // A StringIndexOutOfBoundsException raised while reading a token is ignored and scanning
        // goes on. Only the error flag, a missing name or an unresolved lifespan reject the tag.
        if (err == true || beanId == null || i == -1) {
            throw new Exception(_res.getProp("msg_badTag", lInfo.getLine(), "USEBEAN"));
        }

        // Fills in the missing half of type and class. With neither given, both become Object.
        // With only class=com.x.Cart, type becomes com.x.Cart. With only type given, class takes
        // the type's value. After these three steps neither is null.
        if (beanClass == null && beanType == null) {
            beanType = "Object";
        }

        if (beanType == null && beanClass != null) {
            beanType = beanClass;
        }

        if (beanClass == null && beanType != null) {
            beanClass = beanType;
        }

        BeanPair beanPair = compileBeanTag(out, beanId, beanClass, beanType, i);

        return beanPair;
    }

    /**
     * Emits code that fetches the bean from its scope, creates it with Beans.instantiate when it
     * is absent, and stores it back. The flag variable, named isNew plus a uniqueId suffix, is set
     * true only when the bean was created. Its name goes into the returned BeanPair together with
     * the variable name and class.
     */
    BeanPair compileBeanTag(PrintWriter out, String beanId, String beanClass, String beanType, int lifespan) {
        String beanName;
        String isNew;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileBeanTag (): name=" + beanId + ", line=" + getParseLine());
        }

        beanName = beanId;

        // Recording the class under beanId is what lets the display, loop and if compilers resolve
        // the id later; a second bean with the same id replaces the entry.
        pJsp.beans.put(beanId, beanClass);

        isNew = "isNew" + pJsp.uniqueId.get();

        // The flag is declared before the scope branches, so it exists even when lifespan matches
        // no branch.
        out.print("boolean " + isNew + " = false;\n\t");

        if (lifespan == LIFESPAN_PAGE) {
            // Page scope keeps the bean in a request attribute. In every scope, an instantiation
            // failure is rethrown by the generated code as a ServletException naming the type.
            out.print(beanClass + " " + beanName + "  = (" + beanClass + ")request__InternalNES.getAttribute(\""
                    + beanId + "\");\n\t");

            out.print("if (" + beanName + " == null) {\n\t");

            out.print("\t" + isNew + " = true;\n\t");
            out.print("\ttry {\n\t");

            out.print("\t\t" + beanName + " = (" + beanClass + ")Beans.instantiate (null, \"" + beanType + "\");\n\t");
            out.print("\t} catch (Exception e) { " + "throw new ServletException(\"Bean " + beanType
                    + " cannot be instantiated.\");}\n\t");
            out.print("\trequest__InternalNES.setAttribute(\"" + beanId + "\", " + beanName + ");\n\t");

            out.print("}\n\t");
        } else if (lifespan == LIFESPAN_SESSION) {
            // Session scope creates the session if needed, then reads and stores the bean with
            // getValue and putValue.
            out.print("session__InternalNES = request__InternalNES.getSession(true);\n\t");
            out.print(beanClass + " " + beanName + " = (" + beanClass + ")session__InternalNES.getValue(\"" + beanId
                    + "\");\n\t");

            out.print("if (" + beanName + "==null) {\n\t");

            out.print("\t" + isNew + " = true;\n\t");

            out.print("\ttry {\n\t");
            out.print("\t\t" + beanName + " = (" + beanClass + ")Beans.instantiate(null, \"" + beanType + "\");\n\t");
            out.print("\t} catch (Exception e) { " + "throw new ServletException(\"Bean " + beanType
                    + " cannot be instantiated.\");}\n\t");
            out.print("\tsession__InternalNES.putValue(\"" + beanId + "\", " + beanName + ");\n\t");
            out.print("}\n\t");
        } else if (lifespan == LIFESPAN_APPLICATION) {

            // Application scope reads and stores the bean with get and put on
            // applicationBeans__InternalNES in the generated code.
            out.print(beanClass + " " + beanName + " = (" + beanClass + ")applicationBeans__InternalNES.get (\""
                    + beanId + "\");\n\t");

            out.print("if (" + beanName + "==null) {\n\t");
            out.print("\t" + isNew + " = true;\n\t");
            out.print("\ttry {\n\t");
            out.print("\t\t" + beanName + " = (" + beanClass + ")Beans.instantiate(null, \"" + beanType + "\");\n\t");
            out.print("\t} catch (Exception e) { " + "throw new ServletException(\"Bean " + beanType
                    + " cannot be instantiated.\");}\n\t");
            out.print("\tapplicationBeans__InternalNES.put (\"" + beanId + "\", " + beanName + ");\n\t");
            out.print("}\n\t");
        }

        return new BeanPair(beanName, beanClass, isNew);
    }

    /**
     * Prints a name registered in pJsp.localBeans, such as a loop element, through its generated
     * variable beanName__InternalNES; the name must already be in localBeans. A primitive is
     * printed directly. An object is printed through toString when non-null; when it is null, the
     * placeholder text is printed if one was given.
     */
    void compileDisplayTag(PrintWriter out, String beanName, String replacement) {
        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileDisplayTag (): line=" + getParseLine());
        }

        if (((Class) pJsp.localBeans.get(beanName)).isPrimitive() == true) {
            out.print("out.print(" + beanName + "__InternalNES);\n\t");
        } else {
            out.print("if (" + beanName + "__InternalNES!=null)\n\t");

            out.print("\tout.print(" + beanName + "__InternalNES.toString());\n\t");

            if (replacement != null) {
                out.print("else\n\t");
                // The placeholder is placed between quotes exactly as written, so the generated
                // code prints it as a literal string.
                out.print("\tout.print(\"" + replacement + "\");\n\t");
            }
        }
    }

    /**
     * Emits code that reads a property chain from a bean and prints it. The bean is looked up
     * first among page beans, whose variable is the id itself, and then among loop locals, whose
     * variable carries the __InternalNES suffix. A page bean registered as request maps to the
     * variable request_bean__InternalNES. inspectJSPBean turns the chain into a getter expression,
     * and a null result means no getter matched, which is reported as msg_crackBean.
     */
    void compileDisplayTag(PrintWriter out, String beanId, String propName, String replacement) throws Exception {
        String beanType;
        JSPBeanInfo bInfo;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileDisplayTag (): line=" + getParseLine());
        }

        String beanName = beanId;

        beanType = (String) pJsp.beans.get(beanName);

        if (beanType == null) {
            Class cls = (Class) pJsp.localBeans.get(beanName);

            if (cls == null) {
                throw new Exception(_res.getProp("msg_undefBean", lInfo.getLine(), beanName));
            }

            beanType = cls.getName();
            beanName = beanName + "__InternalNES";
        } else if (beanName.equals("request")) {
            beanName += "_bean__InternalNES";
        }

        bInfo = inspectJSPBean(beanName, beanType, propName, false);

        if (bInfo != null) {
            // Both generated names start with the bean variable name and take their own suffix
            // from uniqueId, so several display tags on one bean get distinct variables.
            String unique = beanName + pJsp.uniqueId.get();
            String uniqueArray = beanName + pJsp.uniqueId.get();
            Class cls = bInfo.getter.getReturnType();

            //
            // If we have an array, then we display its first element.
            //

            if (cls.isArray()) {
                // For an array property only element 0 is shown. The getter is called once, and a
                // null or empty array yields null, which then prints the placeholder or nothing.
                // cls becomes the component type so the primitive test below applies to the
                // element.
                cls = bInfo.getter.getReturnType().getComponentType();

                out.print(cls.getName() + " [] " + uniqueArray + " = " + bInfo.getterString + ";\n\t");
                out.print(cls.getName() + "    " + unique + " = " + uniqueArray + " != null && " + uniqueArray
                        + ".length != 0 ? " + uniqueArray + "[0] : null;\n\t");
            } else {
                out.print((bInfo.getter.getReturnType()).getName() + " " + unique + " = " + bInfo.getterString
                        + ";\n\t");
            }

            if (cls.isPrimitive()) {
                out.print("out.print (" + unique + ");\n\t");
            } else {
                out.print("if (" + unique + " != null)\n\t");
                out.print("\tout.print (" + unique + ".toString());\n\t");

                if (replacement != null) {
                    out.print("else\n\t");
                    out.print("\tout.print(\"" + replacement + "\");\n\t");
                }
            }
        } else {
            throw new Exception(_res.getProp("msg_crackBean", lInfo.getLine(), beanId));
        }
    }

    /**
     * Compiles an includeif or excludeif block, where left holds the tag text and right the body.
     * The attributes are parsed, the opening if statement is emitted, the body is compiled on the
     * shared stack, and finishIfTag closes the brace, so the body runs only under the generated
     * condition. A left node starting with any other keyword emits nothing, and its body is then
     * skipped.
     */
    void compileIfBlock(PrintWriter out) throws Exception {
        String scriptlet;
        int b;
        int e;
        JSPStringTokenizer st;
        boolean err;
        String token;
        TreePair tree;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileIfBlock (): line=" + getParseLine());
        }

        tree = (TreePair) opaque;
        b = e = 0;

        if (tree.left != null) {
            BufPointerPair bPtr = (BufPointerPair) tree.left.opaque;
            scriptlet = new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg);

            boolean includeIf = scriptlet.toLowerCase().startsWith("includeif");
            boolean excludeIf = scriptlet.toLowerCase().startsWith("excludeif");

            if (includeIf || excludeIf) {
                // Nine characters are skipped, which is the length of both includeif and
                // excludeif, leaving only the attributes for the tokenizer.
                b = 9;
                e = scriptlet.length();

                st = new JSPStringTokenizer(scriptlet.substring(b, e), "= \t\n\r");

                err = false;

                String beanName = "";
                String field = null;
                String value = null;
                String propName = null;
                boolean isCase = false;
                boolean isNullOnly = false;
                int matchType = 0;

                while (st.hasMoreElements()) {
                    token = st.nextToken();

                    try {
                        // property has the form bean or bean:chain. After the first token,
                        // nextToken with a white-space delimiter set returns the rest of the
                        // value, colons included: user:address:city gives beanName user and
                        // propName :address:city, whose leading colon inspectJSPBean's tokenizer
                        // skips. With no colon there is no second token, and the test applies to
                        // the variable itself.
                        if (token.equalsIgnoreCase("property")) {
                            field = stripQuotes(st.nextToken());

                            StringTokenizer st1;

                            st1 = new StringTokenizer(field, ":");

                            beanName = st1.nextToken();

                            try {
                                propName = st1.nextToken(" \t\n\r");
                            } catch (NoSuchElementException ne) {
                                isNullOnly = true;
                            }
                        } else if (token.equalsIgnoreCase("value"))
                            value = stripQuotes(st.nextToken());
                        else if (token.equalsIgnoreCase("case")) {
                            String strArg = stripQuotes(st.nextToken());

                            if (strArg.equalsIgnoreCase("sensitive")) {
                                isCase = true;
                            } else if (strArg.equalsIgnoreCase("insensitive"))
                                isCase = false;
                            else {
                                err = true;
                                break;
                            }
                        } else if (token.equalsIgnoreCase("match")) {
                            // Match names map to the codes compileIfTag switches on: 0 exact, 1
                            // contains, 2 startswith, 3 endswith and 4 null; exact is the default.
                            String strArg = stripQuotes(st.nextToken());

                            if (strArg.equalsIgnoreCase("exact"))
                                matchType = 0;
                            else if (strArg.equalsIgnoreCase("contains"))
                                matchType = 1;
                            else if (strArg.equalsIgnoreCase("startswith"))
                                matchType = 2;
                            else if (strArg.equalsIgnoreCase("endswith"))
                                matchType = 3;
                            else if (strArg.equalsIgnoreCase("null"))
                                matchType = 4;
                            else {
                                err = true;
                                break;
                            }
                        } else {
                            err = true;
                            break;
                        }
                    } catch (StringIndexOutOfBoundsException se) {
                    } catch (NoSuchElementException ne) {
                        err = true;
                        break;
                    }
                }

                // value is required for every match type, including null. A property chain is
                // required unless the bare-variable form was used.
                if (err == true || field == null || (isNullOnly == false && propName == null) || value == null) {
                    throw new Exception(_res.getProp("msg_badTag", lInfo.getLine(), "LOOP"));
                }

                if (isNullOnly == false)
                    compileIfTag(out, beanName, propName, value, isCase, matchType, includeIf);
                else
                    compileIfTag(out, beanName, value, isCase, matchType, includeIf);

                if (tree.right != null) {
                    tree.right.compile(out);
                }

                finishIfTag(out);
            }
        }
    }

    /**
     * Emits the opening if statement for a bean property test. The property value is first copied
     * into a String variable: a primitive through concatenation with the empty string, a String
     * array through its first element or null, and a String directly. Any other type is rejected
     * as a bad IF tag. For a case-insensitive test both the literal and the runtime value are
     * lower-cased, so value=Bob with match=startswith gives (v != null && v.startsWith("bob")).
     */
    void compileIfTag(PrintWriter out, String beanId, String field, String value, boolean isCase, int matchType,
            boolean includeIf) throws Exception {
        String beanName;
        String beanType;
        JSPBeanInfo bInfo;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileIfTag (): line=" + getParseLine());
        }

        beanName = beanId;

        beanType = (String) pJsp.beans.get(beanName);

        if (beanType == null) {
            Class cls = (Class) pJsp.localBeans.get(beanName);

            if (cls == null) {
                throw new Exception(_res.getProp("msg_undefBean", lInfo.getLine(), beanName));
            }

            beanType = cls.getName();
            beanName = beanName + "__InternalNES";
        } else if (beanName.equals("request")) {
            beanName += "_bean__InternalNES";
        }

        bInfo = inspectJSPBean(beanName, beanType, field, false);

        if (bInfo != null) {
            String unique = pJsp.uniqueId.get();
            String unique2 = pJsp.uniqueId.get();

            if (bInfo.getter.getReturnType().isPrimitive() == true) {
                out.print("String " + unique + " = new String (" + bInfo.getterString + " + \"\");\n\t");
            } else if (bInfo.getter.getReturnType().isArray() == true
                    && bInfo.getter.getReturnType().getComponentType().getName().equals("java.lang.String")) {
                out.print("String [] " + unique2 + " = " + bInfo.getterString + ";\n\t");
                out.print("String    " + unique + " = " + unique2 + " != null && " + unique2 + ".length != 0 ? "
                        + unique2 + "[0] : null;\n\t");
            } else if (bInfo.getter.getReturnType().getName().equals("java.lang.String")) {
                out.print("String " + unique + " = " + bInfo.getterString + ";\n\t");
            } else {
                throw new Exception(_res.getProp("msg_badTag", lInfo.getLine(), "IF"));
            }

            if (isCase == false) {
                value = value.toLowerCase();

                out.print(unique + " = " + unique + " != null ? " + unique + ".toLowerCase () : null;\n\t");
            }

            String op = null;

            switch (matchType) {
            case 0:
                op = "(" + unique + " != null && " + unique + ".equals(\"" + value + "\"))";
                break;

            case 1:
                op = "(" + unique + " != null && " + unique + ".indexOf(\"" + value + "\") != -1)";
                break;

            case 2:
                op = "(" + unique + " != null && " + unique + ".startsWith(\"" + value + "\"))";
                break;

            case 3:
                op = "(" + unique + " != null && " + unique + ".endsWith(\"" + value + "\"))";
                break;

            case 4:
                op = "(" + unique + " != null && " + unique + " != null)";
                break;

            default:
                break;
            }

            // excludeif negates the whole condition, null check included, so a null value makes an
            // excludeif body run and an includeif body skip.
            if (includeIf)
                out.print("if " + op + " {\n\t");
            else
                out.print("if (!" + op + ") {\n\t");
        } else {
            throw new Exception(_res.getProp("msg_crackBean", lInfo.getLine(), beanName));
        }
    }

    /**
     * Applies the same test to a variable registered in pJsp.localBeans instead of to a bean
     * property. The variable's class decides how it becomes a String, and match code 4 tests only
     * that the value is non-null.
     */
    void compileIfTag(PrintWriter out, String beanName, String value, boolean isCase, int matchType,
            boolean includeIf) throws Exception {
        String unique;
        String uniqueArray;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileIfTag (): line=" + getParseLine());
        }

        unique = pJsp.uniqueId.get();
        uniqueArray = pJsp.uniqueId.get();

        Class cls = (Class) pJsp.localBeans.get(beanName);

        if (cls == null) {
            throw new Exception(_res.getProp("msg_undefBean", lInfo.getLine(), beanName));
        }

        if (cls.isPrimitive() == true) {
            out.print("String " + unique + " = new String (" + beanName + "__InternalNES);\n\t");
        } else if (cls.isArray() == true && cls.getComponentType().getName().equals("java.lang.String")) {
            out.print("String [] " + uniqueArray + " = " + beanName + "__InternalNES;\n\t");
            out.print("String    " + unique + " = " + uniqueArray + " != null && " + uniqueArray + ".length != 0 ? "
                    + uniqueArray + "[0] : null;\n\t");
        } else if (cls.getName().equals("java.lang.String")) {
            out.print("String " + unique + " = " + beanName + "__InternalNES;\n\t");
        } else {
            throw new Exception(_res.getProp("msg_badTag", lInfo.getLine(), "IF"));
        }

        if (isCase == false) {
            value = value.toLowerCase();

            out.print(unique + " = " + unique + " != null ? " + unique + ".toLowerCase () : null;\n\t");
        }

        String op = null;

        switch (matchType) {
        case 0:
            op = "(" + unique + " != null && " + unique + ".equals(\"" + value + "\"))";
            break;

        case 1:
            op = "(" + unique + " != null && " + unique + ".indexOf (\"" + value + "\") != -1)";
            break;

        case 2:
            op = "(" + unique + " != null && " + unique + ".startsWith (\"" + value + "\"))";
            break;

        case 3:
            op = "(" + unique + " != null && " + unique + ".endsWith (\"" + value + "\"))";
            break;

        case 4:
            op = "(" + unique + " != null)";
            break;

        default:
            break;
        }

        if (includeIf)
            out.print("if " + op + " {\n\t");
        else
            out.print("if (!" + op + ") {\n\t");
    }

    /**
     * Compiles a loop block, where left holds the loop tag text and right the body. property names
     * the bean and its collection property, and propertyElement names the per-iteration variable;
     * all are required. The body is compiled between compileLoopTag and finishLoopTag, so it lands
     * inside the generated for statement and can refer to the element name through localBeans.
     */
    void compileLoopBlock(PrintWriter out) throws Exception {
        String scriptlet;
        int b;
        int e;
        JSPStringTokenizer st;
        boolean err;
        String token;
        TreePair tree;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileLoopBlock (): line=" + getParseLine());
        }

        tree = (TreePair) opaque;
        b = e = 0;

        if (tree.left != null) {
            BufPointerPair bPtr = (BufPointerPair) tree.left.opaque;
            scriptlet = new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg);

            if (scriptlet.toLowerCase().startsWith("loop")) {
                b = 4;
                e = scriptlet.length();

                st = new JSPStringTokenizer(scriptlet.substring(b, e), "= \t\n\r");

                err = false;

                String beanName = "";
                String field = null;
                String propName = null;
                String propElement = null;

                while (st.hasMoreElements()) {
                    token = st.nextToken();

                    try {
                        if (token.equalsIgnoreCase("property")) {
                            field = stripQuotes(st.nextToken());

                            StringTokenizer st1;

                            st1 = new StringTokenizer(field, ":");

                            beanName = st1.nextToken();
                            // Unlike the display and if tags, the second token is required here: a
                            // property without a colon throws NoSuchElementException, which marks
                            // the tag invalid.
                            propName = st1.nextToken(" \t\n\r");
                        } else if (token.equalsIgnoreCase("propertyElement")) {
                            propElement = stripQuotes(st.nextToken());
                        } else {
                            err = true;
                            break;
                        }
                    } catch (StringIndexOutOfBoundsException se) {
                    } catch (NoSuchElementException ne) {
                        err = true;
                        break;
                    }
                }

                if (err == true || field == null || propName == null || propElement == null) {
                    throw new Exception(_res.getProp("msg_badTag", lInfo.getLine(), "LOOP"));
                }

                compileLoopTag(out, beanName, propName, propElement);

                if (tree.right != null) {
                    tree.right.compile(out);
                }

                finishLoopTag(out);
            }
        }
    }

    /**
     * Emits a for loop over an array property or an indexed getter. The bound comes from a
     * get<Name>Size method found by inspectJSPBean, or is Integer.MAX_VALUE otherwise. In that
     * case the loop ends at a null object element or through the ArrayIndexOutOfBoundsException
     * caught by finishLoopTag's catch block. The element's type is registered under the
     * propertyElement name in pJsp.localBeans for tags inside the body.
     */
    void compileLoopTag(PrintWriter out, String beanId, String propName, String propElement) throws Exception {
        String beanName;
        String beanType;
        JSPBeanInfo bInfo;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileLoopTag (): line=" + getParseLine());
        }

        beanName = beanId;

        beanType = (String) pJsp.beans.get(beanName);

        if (beanType == null) {
            Class cls = (Class) pJsp.localBeans.get(beanName);

            if (cls == null) {
                throw new Exception(_res.getProp("msg_undefBean", lInfo.getLine(), beanName));
            }

            beanType = cls.getName();
            beanName = beanName + "__InternalNES";
        } else if (beanName.equals("request")) {
            beanName += "_bean__InternalNES";
        }

        bInfo = inspectJSPBean(beanName, beanType, propName, true);

        if (bInfo != null) {
            String unique = "length" + pJsp.uniqueId.get();

            if (bInfo.getterSize != null) {
                out.print("int " + unique + " = " + bInfo.getterSize + ";\n\t");
            } else {
                out.print("int " + unique + " = Integer.MAX_VALUE;\n\t");
            }

            out.print("try {\n\t");
            out.print("\tfor (int " + propElement + "_index__InternalNES = 0; " + propElement
                    + "_index__InternalNES<" + unique + "; " + propElement + "_index__InternalNES++) {\n\t");

            // For an array property the getter expression is evaluated on every pass and indexed
            // directly; with propertyElement item this gives cart.getItems
            // ()[item_index__InternalNES].
            if (bInfo.getter.getReturnType().isArray()) {
                out.print("\t\t" + (bInfo.getter.getReturnType()).getComponentType().getName() + " " + propElement
                        + "__InternalNES = " + bInfo.getterString + "[" + propElement + "_index__InternalNES];\n\t");

                pJsp.localBeans.put(propElement, (bInfo.getter.getReturnType()).getComponentType());
            } else {
                // For an indexed getter, getterString has no argument list yet, and the loop index
                // is appended as the argument, as in cart.getItem (item_index__InternalNES). A
                // null object result ends the loop. A primitive result cannot signal the end that
                // way and relies on the size bound or the exception.
                out.print("\t\t" + (bInfo.getter.getReturnType()).getName() + " " + propElement + "__InternalNES = "
                        + bInfo.getterString + " (" + propElement + "_index__InternalNES);\n\t");

                if (bInfo.getter.getReturnType().isPrimitive() == false) {
                    out.print("\t\tif (" + propElement + "__InternalNES==null) break;\n\t");
                }

                pJsp.localBeans.put(propElement, bInfo.getter.getReturnType());
            }
        } else {
            throw new Exception(_res.getProp("msg_crackBean", lInfo.getLine(), beanId));
        }
    }

    /*
     * Build the expression that converts the first value of the given
     * request parameter array to the primitive type; null if the type
     * is not supported.
     */

    String compilePrimitiveType(Class cls, String paramArname) {
        String param = null;

        if (cls == boolean.class) {
            /*
             * ``boolean'' is true when the first value is "on" or "true"
             * (consistent with HTML checkbox semantics).
             */

            param = "(" + paramArname + " != null && " + paramArname + ".length != 0 && (" + paramArname
                    + "[0].equalsIgnoreCase (\"on\") || " + paramArname + "[0].equalsIgnoreCase (\"true\"))" + ")";
        } else if (cls == int.class) {
            // Each numeric type parses the first parameter value through its wrapper constructor;
            // param7 with int gives (new Integer (param7[0]).intValue ()). A non-numeric value
            // makes the generated code throw NumberFormatException at request time. The outer
            // parentheses double as the setter's argument list in compileType. char and byte match
            // no branch and return null.
            param = "(new Integer (" + paramArname + "[0]).intValue ())";
        } else if (cls == short.class) {
            param = "(new Short (" + paramArname + "[0]).shortValue ())";
        } else if (cls == long.class) {
            param = "(new Long (" + paramArname + "[0]).longValue ())";
        } else if (cls == float.class) {
            param = "(new Float (" + paramArname + "[0]).floatValue ())";
        } else if (cls == double.class) {
            param = "(new Double (" + paramArname + "[0]).doubleValue ())";
        }

        return param;
    }

    /**
     * Emits setter calls that copy request parameters into the bean. The bean class is loaded by
     * name and introspected, and nothing is emitted if that fails. A beanProperty of * handles
     * every property, each from the parameter of the same name. Otherwise the first property
     * matching beanProperty ignoring case is set from paramName, or from a parameter named by
     * beanProperty when paramName is absent. Properties without a write method produce no code,
     * because compileType ignores a null method.
     */
    void compileSetFromRequestTag(PrintWriter out, BeanPair bPair, String beanProperty, String paramName)
            throws Exception {
        PropertyDescriptor[] pd;
        java.beans.BeanInfo bi;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileSetFromRequestTag (): line=" + getParseLine());
        }

        try {
            bi = Introspector.getBeanInfo(Class.forName(bPair.type));
        } catch (IntrospectionException ie) {
            return;
        } catch (ClassNotFoundException ce) {
            return;
        }

        pd = bi.getPropertyDescriptors();

        if (beanProperty.equals("*") == true) {
            for (int mIdx = 0; mIdx < pd.length; mIdx++) {
                String name;

                name = pd[mIdx].getName();

                compileType(out, pd[mIdx].getWriteMethod(), bPair.beanName, name);
            }
        } else if (paramName == null) {
            /*
             * Without a request parameter name, the parameter is
             * named after the bean property.
             */

            for (int mIdx = 0; mIdx < pd.length; mIdx++) {
                if (pd[mIdx].getName().equalsIgnoreCase(beanProperty) == true) {
                    compileType(out, pd[mIdx].getWriteMethod(), bPair.beanName, beanProperty);
                    break;
                }
            }
        } else {
            for (int mIdx = 0; mIdx < pd.length; mIdx++) {
                if (pd[mIdx].getName().equalsIgnoreCase(beanProperty) == true) {
                    compileType(out, pd[mIdx].getWriteMethod(), bPair.beanName, paramName);
                    break;
                }
            }
        }
    }

    /**
     * Walks the option chain of a bean block: each node's left is one option tag and its right is
     * the rest, handled by recursion. Only setfromrequest options act here; others are passed over
     * and left to compileSetOnCreateTags, which walks the same chain. The 14-character keyword is
     * cut off before the attributes are tokenized.
     */
    void compileSetFromRequestTags(PrintWriter out, BeanPair bPair) throws Exception {
        BufPointerPair bPtr;
        String scriptlet;
        String beanProperty;
        String paramName;
        int b;
        int e;
        boolean err;
        String token;
        JSPStringTokenizer st;
        TreePair tree;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileSetFromRequestTags (): line=" + getParseLine());
        }

        tree = (TreePair) opaque;

        bPtr = (BufPointerPair) tree.left.opaque;
        scriptlet = new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg);

        if (scriptlet.toLowerCase().startsWith("setfromrequest")) {
            b = 14;
            e = scriptlet.length();

            st = new JSPStringTokenizer(scriptlet.substring(b, e), "= \t\n\r");

            err = false;

            paramName = null;
            beanProperty = null;

            while (st.hasMoreElements()) {
                token = st.nextToken();
                try {
                    if (token.equalsIgnoreCase("beanProperty"))
                        beanProperty = stripQuotes(st.nextToken());
                    else if (token.equalsIgnoreCase("paramName"))
                        paramName = stripQuotes(st.nextToken());
                    else {
                        err = true;
                        break;
                    }
                } catch (StringIndexOutOfBoundsException se) {
                } catch (NoSuchElementException ne) {
                    err = true;
                    break;
                }
            }

            // beanProperty is required and paramName is optional.
            if (err == true || beanProperty == null) {
                throw new Exception(_res.getProp("msg_badTag", lInfo.getLine(), "SETFROMREQUEST"));
            }

            compileSetFromRequestTag(out, bPair, beanProperty, paramName);
        }

        if (tree.right != null) {
            tree.right.compileSetFromRequestTags(out, bPair);
        }
    }

    /**
     * Emits a setter call guarded by if (bPair.id). A primitive setter receives the value text as
     * Java source, so value=42 gives setCount(42). Any other setter receives the value as a quoted
     * string literal. Only the first property matching ignoring case is used, and an unknown
     * property or an unloadable class emits nothing.
     */
    void compileSetOnCreateTag(PrintWriter out, BeanPair bPair, String beanProperty, String propValue) {
        PropertyDescriptor[] pd;
        java.beans.BeanInfo bi;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileSetOnCreateTag (): line=" + getParseLine());
        }

        try {
            bi = Introspector.getBeanInfo(Class.forName(bPair.type));
        } catch (IntrospectionException ie) {
            return;
        } catch (ClassNotFoundException ce) {
            return;
        }

        pd = bi.getPropertyDescriptors();

        for (int mIdx = 0; mIdx < pd.length; mIdx++) {
            if (pd[mIdx].getName().equalsIgnoreCase(beanProperty) == true) {
                Method mt = pd[mIdx].getWriteMethod();

                out.print("if (" + bPair.id + ")\n\t");

                if (mt.getParameterTypes()[0].isPrimitive() == true) {
                    out.print("\t" + bPair.beanName + "." + mt.getName() + "(" + propValue + ");" + "\n\t");
                } else {
                    out.print("\t" + bPair.beanName + "." + mt.getName() + "(\"" + propValue + "\");" + "\n\t");
                }

                break;
            }
        }
    }

    /**
     * Same walk as compileSetFromRequestTags, for setoncreate options with an 11-character
     * keyword; beanProperty and value are both required. The recursion visits every option node,
     * so repeated options each emit their own guarded setter.
     */
    void compileSetOnCreateTags(PrintWriter out, BeanPair bPair) throws Exception {
        BufPointerPair bPtr;
        String scriptlet;
        String beanProperty;
        String propValue;
        int b;
        int e;
        boolean err;
        String token;
        JSPStringTokenizer st;
        TreePair tree;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: compileSetOnCreateTags (): line=" + getParseLine());
        }

        tree = (TreePair) opaque;

        bPtr = (BufPointerPair) tree.left.opaque;
        scriptlet = new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg);

        if (scriptlet.toLowerCase().startsWith("setoncreate")) {
            b = 11;
            e = scriptlet.length();

            st = new JSPStringTokenizer(scriptlet.substring(b, e), "= \t\n\r");

            err = false;

            beanProperty = null;
            propValue = null;

            while (st.hasMoreElements()) {
                token = st.nextToken();
                try {
                    if (token.equalsIgnoreCase("beanProperty"))
                        beanProperty = stripQuotes(st.nextToken());
                    else if (token.equalsIgnoreCase("value"))
                        propValue = stripQuotes(st.nextToken());
                    else {
                        err = true;
                        break;
                    }
                } catch (StringIndexOutOfBoundsException se) {
                } catch (NoSuchElementException ne) {
                    err = true;
                    break;
                }
            }

            if (err == true || beanProperty == null || propValue == null) {
                throw new Exception(_res.getProp("msg_badTag", lInfo.getLine(), "SETONCREATE"));
            }

            compileSetOnCreateTag(out, bPair, beanProperty, propValue);
        }

        if (tree.right != null) {
            tree.right.compileSetOnCreateTags(out, bPair);
        }
    }

    /**
     * Emits code that reads one request parameter and passes it to one setter. The values array is
     * fetched with getParameterValues, and the if printed next has no braces, so it guards only
     * the setter call printed after it. Arrays receive the whole array, other objects the first
     * value, and primitives a conversion built by compilePrimitiveType. A primitive with no
     * conversion fails the page with msg_badSetterType, and a null method emits nothing.
     */
    void compileType(PrintWriter out, Method mt, String beanName, String paramName) throws Exception {
        Class cls;

        if (mt != null) {
            String paramArname = "param" + pJsp.uniqueId.get();

            out.println("String [] " + paramArname + " = request__InternalNES.getParameterValues (" + "\"" + paramName
                    + "\");");

            /*
             * A ``boolean'' setter is also called for a GET request with a
             * query string, since an unchecked HTML checkbox sends no value.
             */

            cls = mt.getParameterTypes()[0];

            if (cls != boolean.class) {
                out.println("\tif (" + paramArname + " != null && " + paramArname + ".length != 0)");
            } else {
                // Since && binds tighter than ||, the condition reads (values present) || (GET
                // with a query string). In the second case the array may be null, and the boolean
                // expression from compilePrimitiveType then evaluates to false.
                out.println("\tif (" + paramArname + " != null && " + paramArname
                        + ".length != 0 || (request__InternalNES.getMethod ().equals (\"GET\") && "
                        + "request__InternalNES.getQueryString () != null))");
            }
            if (cls.isPrimitive() == true) {
                String param = compilePrimitiveType(cls, paramArname);

                /*
                 * ``param'' is null when the primitive type has no conversion.
                 */

                if (param == null) {
                    throw new Exception(_res.getProp("msg_badSetterType", lInfo.getLine()));
                } else {
                    // The method name is followed directly by param, whose outer parentheses form
                    // the call's argument list.
                    out.print("\t" + beanName + "." + mt.getName() + param + ";" + "\n\t");
                }
            } else if (cls.isArray()) {
                out.print("\t" + beanName + "." + mt.getName() + "(" + paramArname + ");" + "\n\t");
            } else {
                out.print("\t" + beanName + "." + mt.getName() + "(" + paramArname + "[0]);" + "\n\t");
            }
        }
    }

    /**
     * Emits beanName.processRequest(request__InternalNES) only when the bean class itself declares
     * processRequest(HttpServletRequest). getDeclaredMethod does not see inherited methods, so one
     * defined only in a superclass is not called. If the bean class or the servlet request class
     * cannot be loaded, or the method is absent, nothing is emitted.
     */
    void finishBeanBlock(PrintWriter out, BeanPair bPair) {
        String beanName = bPair.beanName;
        String beanType = bPair.type;
        Class bt = null;
        Class ni = null;
        Method method = null;

        try {
            bt = Class.forName(beanType);
            ni = Class.forName("javax.servlet.http.HttpServletRequest");
            method = bt.getDeclaredMethod("processRequest", new Class[] { ni });
        } catch (ClassNotFoundException e) {
            return;
        } catch (NoSuchMethodException ne) {
            return;
        }

        if (method != null)
            out.print(beanName + ".processRequest(request__InternalNES);\n\t");
    }

    /**
     * Closes the brace opened by either compileIfTag; it must follow the compiled body.
     */
    void finishIfTag(PrintWriter out) {
        out.print("}\n\t");
    }

    /**
     * Closes the for statement and the try block opened by compileLoopTag; it must follow the
     * compiled body.
     */
    void finishLoopTag(PrintWriter out) {
        out.print("\t}\n\t"); // 1: close the loop
        out.print("} catch (ArrayIndexOutOfBoundsException e__InternalNES) {}\n\t"); // 2: an index past the end ends the loop
    }

    /**
     * Collects page-level declarations from this subtree into h, creating a Hashtable when the
     * first one is found, so the result stays null when h is null and nothing matches. Decl nodes
     * go under decls, and At directives with extends, import or implements on their first line go
     * under those keys. Only Block and ExtendedBlock children are visited, so declarations inside
     * bean, loop or if blocks are not seen.
     */
    Hashtable getDeclaration(Hashtable h) {
        Hashtable decls;
        JSPTree base;
        TreePair tree;
        JSPTree jt;

        decls = h;
        base = pJsp.parserStackTop;

        pJsp.pushNode(this);
        while (base != pJsp.parserStackTop) {
            jt = pJsp.popNode();
            switch (jt.kind) {
            case Block:
            case ExtendedBlock:
                tree = (TreePair) jt.opaque;

                if (tree.right != null) {
                    pJsp.pushNode(tree.right);
                }
                if (tree.left != null) {
                    pJsp.pushNode(tree.left);
                }
                continue;

            case Decl:

                BufPointerPair bPtr = (BufPointerPair) jt.opaque;

                if (decls == null)
                    decls = new Hashtable();

                addToTable("decls", bPtr, decls);

                continue;

            case At:

                bPtr = (BufPointerPair) jt.opaque;
                int p;
                // At most one entry is taken per directive, checked in the order extends, import,
                // implements, on the first line only. The node's own pointer is moved to the match
                // position and trimmed with the quote and semicolon characters, so the At node's
                // slice changes in place and the node itself becomes the table entry.
                if ((p = bPtr.stopsAtNoCase("extends*=*", bPtr.beg, bPtr.endOfLine(bPtr.beg))) != -1) {
                    if (decls == null)
                        decls = new Hashtable();

                    bPtr.beg = p;
                    bPtr.trim("\";");
                    addToTable("extends", bPtr, decls);
                } else if ((p = bPtr.stopsAtNoCase("import*=*", bPtr.beg, bPtr.endOfLine(bPtr.beg))) != -1) {
                    if (decls == null)
                        decls = new Hashtable();

                    bPtr.beg = p;
                    bPtr.trim("\";");
                    addToTable("import", bPtr, decls);
                } else if ((p = bPtr.stopsAtNoCase("implements*=*", bPtr.beg, bPtr.endOfLine(bPtr.beg))) != -1) {
                    if (decls == null)
                        decls = new Hashtable();

                    bPtr.beg = p;
                    bPtr.trim("\";");
                    addToTable("implements", bPtr, decls);
                }
                continue;
            default:
                continue;
            } // switch
        }

        return decls;
    }

    public String getDiagInfo() {
        return "JTree kind=" + getKindName() + ", line=" + getParseLine();
    }

    /**
     * Names the kind for diagnostics; NOTHING and any value without a case give Unknown.
     */
    public String getKindName() {

        switch (kind) {
        case Block:
            return "Block";

        case HTML:
            return "HTML";

        case At:
            return "At";

        case Scriptlet:
            return "Scriptlet";

        case ScriptletExpr:
            return "ScriptletExpr";

        case Decl:
            return "Decl";

        case SSI:
            return "SSI";

        case ExtendedBlock:
            return "ExtendedBlock";

        case BeanBlock:
            return "BeanBlock";

        case ExtendedTag:
            return "ExtendedTag";

        case DisplayTag:
            return "DisplayTag";

        case LoopBlock:
            return "LoopBlock";

        case IfBlock:
            return "IfBlock";

        default:
            return "Unknown";
        }
    }

    public int getParseLine() {
        return lInfo != null ? lInfo.getLine() : 0;
    }

    /**
     * Parses a display tag, whose property is bean or bean:chain and whose optional placeholder is
     * printed when the value is null. The bare form goes to the localBeans overload, so it only
     * works for names such as a loop element, while the chained form goes through bean lookup and
     * getter inspection. The seven-character display keyword is removed before tokenizing.
     */
    void handleDisplayTag(PrintWriter out) throws Exception {
        String scriptlet;
        int b;
        int e;
        JSPStringTokenizer st;
        boolean err;
        String token;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: handleDisplayTag (): line=" + getParseLine());
        }

        BufPointerPair bPtr = (BufPointerPair) opaque;
        scriptlet = new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg);

        if (scriptlet.toLowerCase().startsWith("display")) {
            b = 7;
            e = scriptlet.length();

            st = new JSPStringTokenizer(scriptlet.substring(b, e), "= \t\n\r");

            err = false;

            String beanName = "";
            String field = null;
            String propName = null;
            String replacement = null;
            boolean isNullOnly = false;

            while (st.hasMoreElements()) {
                token = st.nextToken();

                try {
                    if (token.equalsIgnoreCase("property")) {
                        field = stripQuotes(st.nextToken());

                        StringTokenizer st1;

                        st1 = new StringTokenizer(field, ":");

                        beanName = st1.nextToken();

                        try {
                            propName = st1.nextToken(" \t\n\r");
                        } catch (NoSuchElementException ne) {
                            isNullOnly = true;
                        }
                    } else if (token.equalsIgnoreCase("placeholder")) {
                        replacement = stripQuotes(st.nextToken());
                    }

                    else {
                        err = true;
                        break;
                    }
                } catch (StringIndexOutOfBoundsException se) {
                } catch (NoSuchElementException ne) {
                    err = true;
                    break;
                }
            }

            if (err == true || field == null || (isNullOnly == false && propName == null)) {
                throw new Exception(_res.getProp("msg_badTag", lInfo.getLine(), "DISPLAY"));
            }

            if (isNullOnly == false) {
                compileDisplayTag(out, beanName, propName, replacement);
            } else {
                compileDisplayTag(out, beanName, replacement);
            }
        }
    }

    /**
     * Parses an SSI directive of the form command attr=value, with up to two more name=value
     * pairs, and dispatches on the command ignoring case. Because = is a delimiter, include
     * virtual="/a.html" splits into include, virtual and "/a.html", and the quotes are then
     * stripped. Too few tokens end in msg_unknownSSI without a command name, and an unknown
     * command is reported with its name. The extra pairs are read for every command but used only
     * by config.
     */
    void handleSSI(PrintWriter output) throws Exception {
        JSPStringTokenizer st;
        boolean err;
        String scriptlet;
        String tagName = null;
        String tagAttr = null;
        String tagArg = null;
        String tag2Name = null;
        String tag2Arg = null;
        String tag3Name = null;
        String tag3Arg = null;

        err = false;

        /*
         * The SSI command is echoed back as generated servlet code.
         */

        BufPointerPair bPtr = (BufPointerPair) opaque;
        scriptlet = new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg);

        st = new JSPStringTokenizer(scriptlet, "= \t\n\r");

        try {
            tagName = st.nextToken();
            tagAttr = st.nextToken();
            tagArg = stripQuotes(st.nextToken());

            if (st.hasMoreElements()) {
                tag2Name = st.nextToken();
                tag2Arg = stripQuotes(st.nextToken());
            }

            if (st.hasMoreElements()) {
                tag3Name = st.nextToken();
                tag3Arg = stripQuotes(st.nextToken());
            }

            if (tagName.equalsIgnoreCase("config")) {
                handleSSIConfig(tagAttr, tagArg, tag2Name, tag2Arg, tag3Name, tag3Arg, output);
            } else if (tagName.equalsIgnoreCase("include")) {
                handleSSIInclude(tagAttr, tagArg, output);
            } else if (tagName.equalsIgnoreCase("echo")) {
                handleSSIEcho(tagAttr, tagArg, output);
            } else if (tagName.equalsIgnoreCase("fsize")) {
                handleSSIFsize(tagAttr, tagArg, output);
            } else if (tagName.equalsIgnoreCase("flastmod")) {
                handleSSIFlastmod(tagAttr, tagArg, output);
            } else {
                throw new Exception(_res.getProp("msg_unknownSSI", lInfo.getLine(), tagName));
            }
        } catch (StringIndexOutOfBoundsException se) {
        } catch (NoSuchElementException ne) {
            err = true;
        }

        if (err == true) {
            throw new Exception(_res.getProp("msg_unknownSSI", lInfo.getLine()));
        }
    }

    /**
     * Stores errmsg, timefmt and sizefmt on pJsp, where the SSI handlers of the same page read
     * them; unknown names are ignored. A value set by an earlier config directive stays until
     * replaced. The size format is checked after all pairs are applied, so a sizefmt other than
     * abbrev or bytes, in any letter case, fails this directive even if an earlier one set it.
     */
    void handleSSIConfig(String tag, String tagArg, String tag2Name, String tag2Arg, String tag3Name, String tag3Arg,
            PrintWriter output) throws Exception {
        if (tag.equalsIgnoreCase("errmsg"))
            pJsp._errMsg = tagArg;
        else if (tag.equalsIgnoreCase("timefmt"))
            pJsp._timeFmt = tagArg;
        else if (tag.equalsIgnoreCase("sizefmt"))
            pJsp._sizeFmt = tagArg;

        if (tag2Name != null) {
            if (tag2Name.equalsIgnoreCase("errmsg"))
                pJsp._errMsg = tag2Arg;
            else if (tag2Name.equalsIgnoreCase("timefmt"))
                pJsp._timeFmt = tag2Arg;
            else if (tag2Name.equalsIgnoreCase("sizefmt"))
                pJsp._sizeFmt = tag2Arg;
        }

        if (tag3Name != null) {
            if (tag3Name.equalsIgnoreCase("errmsg"))
                pJsp._errMsg = tag3Arg;
            else if (tag3Name.equalsIgnoreCase("timefmt"))
                pJsp._timeFmt = tag3Arg;
            else if (tag3Name.equalsIgnoreCase("sizefmt"))
                pJsp._sizeFmt = tag3Arg;
        }

        /* Make sure we've got a valid SSI size format */

        if (pJsp._sizeFmt != null && !pJsp._sizeFmt.equalsIgnoreCase("abbrev") && !pJsp._sizeFmt.equalsIgnoreCase("bytes")) {
            throw new Exception(_res.getProp("msg_unknownTagValue", lInfo.getLine(), "config sizefmt", pJsp._sizeFmt));
        }
    }

    /**
     * Emits code that prints one server variable, matched case-sensitively against a fixed list of
     * names; the attribute must be var. Most names map to HttpServletRequest getters, and a few go
     * through getCgiVariable on NSHttpServletRequest. genNumberForSSI suffixes the generated
     * variable names and is advanced only after a successful directive, so each directive gets its
     * own dateLocN, timeValN or fileNameN.
     */
    void handleSSIEcho(String tag, String tagArg, PrintWriter output) throws Exception {
        if (tag.equalsIgnoreCase("var") == false) {
            throw new Exception(_res.getProp("msg_unknownSSI", lInfo.getLine(), tag));
        }

        if (tagArg.equals("DOCUMENT_NAME")) {
            output.print("\t out.println (request__InternalNES.getServletPath ());\n\t");
        } else if (tagArg.equals("DOCUMENT_URI")) {
            output.print("\t out.println (request__InternalNES.getRequestURI ());\n\t");
        } else if (tagArg.equals("QUERY_STRING_UNESCAPED")) {
            output.print("\t "
                    + "out.println(((NSHttpServletRequest)request__InternalNES).getCgiVariable"
                    + " (\"QUERY_STRING_UNESCAPED\"));\n\t");
        } else if (tagArg.equals("DATE_LOCAL")) {
            // Both date variables format the current time with help.getTimeForZone, passing the
            // configured _timeFmt and null as the last argument; DATE_LOCAL and DATE_GMT emit the
            // same code.
            output.print("\t java.util.Date dateLoc" + pJsp.genNumberForSSI + "= new java.util.Date();\n\t");
            output.print("\t String timeVal" + pJsp.genNumberForSSI + " = help.getTimeForZone(" + "dateLoc"
                    + pJsp.genNumberForSSI + "," + "\"" + pJsp._timeFmt + "\"" + ",null);" + "\n" + "\t"
                    + "out.print(timeVal" + pJsp.genNumberForSSI + ");" + "\n");
        } else if (tagArg.equals("DATE_GMT")) {
            output.print("\t java.util.Date dateLoc" + pJsp.genNumberForSSI + "= new java.util.Date();\n\t");
            output.print("\t String timeVal" + pJsp.genNumberForSSI + " = help.getTimeForZone(" + "dateLoc"
                    + pJsp.genNumberForSSI + "," + "\"" + pJsp._timeFmt + "\"" + ",null);" + "\n" + "\t"
                    + "out.print(timeVal" + pJsp.genNumberForSSI + ");" + "\n");
        } else if (tagArg.equals("LAST_MODIFIED")) {
            // The last-modified time is read from the file at the request path. If that is not a
            // regular file, or any exception occurs, the generated code returns from the enclosing
            // generated method, and nothing more of the page is produced.
            output.print("\t try {\n");
            output.print("\t  File fileName" + pJsp.genNumberForSSI + " = new File(" + "((NSHttpServletRequest)request__InternalNES).getRequestPath ());" + "\n");
            output.println("\t if(!fileName" + pJsp.genNumberForSSI + ".isFile())\n" + "{\n\t System.err.println(\" Invalid file specified\"); \n\t return;\n" + "}");
            output.print("\t  java.util.Date lastMod" + pJsp.genNumberForSSI + " = new java.util.Date(fileName" + pJsp.genNumberForSSI + ".lastModified()); \n");
            output.print("\t String timeVal" + pJsp.genNumberForSSI + " = help.getTimeForZone(" + "lastMod" + pJsp.genNumberForSSI + "," + "\"" + pJsp._timeFmt + "\"" + ",null);" + "\n" + "\t" + "out.print(timeVal" + pJsp.genNumberForSSI + ");" + "\n");
            output.print("\n}\n\tcatch(Exception _InvalidFile) { \n\t  return;\n" + "}\n");
        } else if (tagArg.equals("SERVER_SOFTWARE")) {
            output.print("\t out.println(((NSHttpServletRequest)request__InternalNES).getCgiVariable (\"SERVER_SOFTWARE\"));\n\t");
        } else if (tagArg.equals("SERVER_NAME")) {
            output.print("\t out.println(request__InternalNES.getServerName ());\n\t");
        } else if (tagArg.equals("SERVER_PROTOCOL")) {
            output.print("\t out.println(request__InternalNES.getProtocol ());\n\t");
        } else if (tagArg.equals("SERVER_PORT")) {
            output.print("\t out.println(request__InternalNES.getServerPort ());\n\t");
        } else if (tagArg.equals("REQUEST_METHOD")) {
            output.print("\t out.println(request__InternalNES.getMethod ());\n\t");
        } else if (tagArg.equals("PATH_INFO")) {
            output.print("\t out.println(request__InternalNES.getPathInfo ());\n\t");
        } else if (tagArg.equals("PATH_TRANSLATED")) {
            output.print("\t out.println(request__InternalNES.getPathTranslated ());\n\t");
        } else if (tagArg.equals("SCRIPT_NAME")) {
            output.print("\t out.println(request__InternalNES.getServletPath ());\n\t");
        } else if (tagArg.equals("QUERY_STRING")) {
            output.print("\t out.println(request__InternalNES.getQueryString ());\n\t");
        } else if (tagArg.equals("REMOTE_HOST")) {
            output.print("\t out.println(request__InternalNES.getRemoteHost ());\n\t");
        } else if (tagArg.equals("REMOTE_ADDR")) {
            output.print("\t out.println(request__InternalNES.getRemoteAddr ());\n\t");
        } else if (tagArg.equals("AUTH_TYPE")) {
            output.print("\t out.println(request__InternalNES.getAuthType ());\n\t");
        } else if (tagArg.equals("REMOTE_USER")) {
            output.print("\t out.println(request__InternalNES.getRemoteUser ());\n\t");
        } else if (tagArg.equals("REMOTE_IDENT")) {
            output.print("\t out.println(((NSHttpServletRequest)request__InternalNES).getCgiVariable (\"REMOTE_IDENT\"));\n\t");
        } else if (tagArg.equals("CONTENT_TYPE")) {
            output.print("\t out.println(request__InternalNES.getContentType ());\n\t");
        } else if (tagArg.equals("CONTENT_LENGTH")) {
            output.print("\t out.println(request__InternalNES.getContentLength ());\n\t");
        } else if (tagArg.equals("HTTP_ACCEPT")) {
            output.print("\t out.println(((NSHttpServletRequest)request__InternalNES).getCgiVariable (\"HTTP_ACCEPT\"));\n\t");
        } else if (tagArg.equals("HTTP_USER_AGENT")) {
            output.print("\t out.println(request__InternalNES.getHeader (\"User-Agent\"));\n\t");
        } else {
            throw new Exception(_res.getProp("msg_unknownTagValue", lInfo.getLine(), "echo", tag));
        }

        pJsp.genNumberForSSI++;
    }

    /**
     * Emits code that prints a file's modification time formatted with _timeFmt. virtual resolves
     * the path with getRealPath, and file resolves it against the directory of the requested file.
     * A missing file or any exception prints a message to standard error and returns from the
     * generated method.
     */
    void handleSSIFlastmod(String tag, String tagArg, PrintWriter output) throws Exception {
        output.print("\t try {\n");
        if (tag.equalsIgnoreCase("virtual")) {
            output.print("\t  File fileName" + pJsp.genNumberForSSI + " = new File(" + "((NSHttpServletRequest)request__InternalNES).getRealPath (\"" + stripQuotes(tagArg) + "\"));" + "\n");
        } else if (tag.equalsIgnoreCase("file")) {
            output.print("\t  File fileName" + pJsp.genNumberForSSI + "  = new File(" + "new File(((NSHttpServletRequest)request__InternalNES).getRequestPath ()).getParentFile (), " + "\"" + stripQuotes(tagArg) + "\"" + ");" + "\n");
        } else {
            throw new Exception(_res.getProp("msg_unknownTagValue", lInfo.getLine(), "lastmod", tag));
        }
        output.println("\t if(!fileName" + pJsp.genNumberForSSI + ".isFile())\n" + "{\n\t System.err.println(\" Invalid file specified\"); \n\t return;\n" + "}");
        output.print("\t  java.util.Date lastMod" + pJsp.genNumberForSSI + " = new java.util.Date(fileName" + pJsp.genNumberForSSI + ".lastModified()); \n");
        output.print("\t String timeVal" + pJsp.genNumberForSSI + " = help.getTimeForZone(" + "lastMod" + pJsp.genNumberForSSI + "," + "\"" + pJsp._timeFmt + "\"" + ",null);" + "\n" + "\t" + "out.print(timeVal" + pJsp.genNumberForSSI + ");" + "\n");
        output.print("\n}\n\tcatch(Exception _InvalidFile) {\n\t System.err.println(_InvalidFile.toString()); \n\t " + " return;\n" + "}\n");
        pJsp.genNumberForSSI++;
    }

    /**
     * Emits code that prints a file's size in the configured _sizeFmt, resolving the path the same
     * way as handleSSIFlastmod; a missing file returns from the generated method silently.
     */
    void handleSSIFsize(String tag, String tagArg, PrintWriter output) throws Exception {
        if (tag.equalsIgnoreCase("virtual")) {
            output.print("\t  File fileName" + pJsp.genNumberForSSI + " = new File(" + "((NSHttpServletRequest)request__InternalNES).getRealPath (\"" + stripQuotes(tagArg) + "\"));" + "\n");
        } else if (tag.equalsIgnoreCase("file")) {
            output.print("\t  File fileName" + pJsp.genNumberForSSI + "  = new File(" + "new File(((NSHttpServletRequest)request__InternalNES).getRequestPath ()).getParentFile (), " + "\"" + stripQuotes(tagArg) + "\"" + ");" + "\n");
        } else {
            throw new Exception(_res.getProp("msg_unknownTagValue", lInfo.getLine(), "fsize", tag));
        }
        output.println("\t if(!fileName" + pJsp.genNumberForSSI + ".isFile())\n" + "{\n" + "\t return;\n" + "}");
        output.println("\t long fileSize" + pJsp.genNumberForSSI + "= fileName" + pJsp.genNumberForSSI + ".length() ;\n\t");
        // bytes prints the exact size with thousands grouping, 1234567 as 1,234,567. abbrev rounds
        // down: 0 gives 0K, 1 to 999 give 1K, and below ten million the size is cut to whole
        // thousands, so 2500 gives 2K. From ten million up it is cut to whole millions, so
        // 12345678 gives 12M.
        if (pJsp._sizeFmt.equalsIgnoreCase("bytes")) {
            output.println("\t java.text.DecimalFormat df" + pJsp.genNumberForSSI + " = new java.text.DecimalFormat(\"#,###,###,###,###,###\");\n\t");
            output.println("\t out.print(df" + pJsp.genNumberForSSI + ".format(fileSize" + pJsp.genNumberForSSI + "));\n\t");
        } else if (pJsp._sizeFmt.equalsIgnoreCase("abbrev")) {
            output.println("\t if(fileSize" + pJsp.genNumberForSSI + " == 0) out.print(\"0K\");\n\t");
            output.println("\t else if (fileSize" + pJsp.genNumberForSSI + "< 1000) out.print(\"1K\");\n\t");
            output.println("\t else if (fileSize" + pJsp.genNumberForSSI + " < 10000000) out.print((fileSize" + pJsp.genNumberForSSI + " - (fileSize" + pJsp.genNumberForSSI + " % 1000))/1000 + \"K\");\n\t");
            output.println("\t else if (fileSize" + pJsp.genNumberForSSI + " >= 10000000) out.print((fileSize" + pJsp.genNumberForSSI + " - (fileSize" + pJsp.genNumberForSSI + " % 1000000))/1000000 + \"M\");\n\t");
        }
        pJsp.genNumberForSSI++;
    }

    /**
     * Emits a RequestDispatcher include after setting the response content type to text/html. For
     * file, the name is joined with a slash to getRequestParent of the request.
     */
    void handleSSIInclude(String tag, String tagArg, PrintWriter output) throws Exception {
        if (tag.equalsIgnoreCase("virtual")) {
            // The path is resolved relative to the servlet context.
            output.print("\t" + "response.setContentType(" + "\"text/html\");\n\t" + "RequestDispatcher dispatcher" + pJsp.genNumberForSSI + " = " + "getServletContext().getRequestDispatcher(" + "\"" + tagArg + "\");" + "\n");
            output.print("\t" + "dispatcher" + pJsp.genNumberForSSI + ".include(request__InternalNES, response);" + "\n");
        } else if (tag.equalsIgnoreCase("file")) {
            output.print("\t" + "response.setContentType(" + "\"text/html\");\n\t" + "RequestDispatcher dispatcher" + pJsp.genNumberForSSI + " = " + "getServletContext().getRequestDispatcher(" + "((NSHttpServletRequest)request__InternalNES).getRequestParent ()" + "+" + "\"/\"" + "+" + "\"" + tagArg + "\");" + "\n");
            output.print("\t" + "dispatcher" + pJsp.genNumberForSSI + ".include(request__InternalNES, response);" + "\n");
        } else {
            throw new Exception (_res.getProp ("msg_unknownTagValue", lInfo.getLine(), "include", tag));
        }

        pJsp.genNumberForSSI++;
    }

    void handleUserTag(BufPointerPair bPtr, PrintWriter out) {
    }

    /**
     * Resolves a colon-separated property chain against the bean's class by reflection and returns
     * the Java expression that evaluates it, starting from the bean variable name. Each step loads
     * the current type with Class.forName, scans its public methods, appends a call and moves on
     * to the getter's return type. In collection mode, a one-argument getter taking an integral
     * index is accepted and left without arguments, and a get<Name>Size method supplies a loop
     * bound. Returns null when the final step found no getter.
     */
    JSPBeanInfo inspectJSPBean(String beanName, String beanType, String propList, boolean collection) {
        Method theMethod = null;
        Class cls;

        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: inspectJSPBean (): name=" + beanName + ", line=" + getParseLine());
        }

        // Example: beanName cart and chain items:count, where getItems () returns Items and Items
        // has getCount (), give getterString cart.getItems ().getCount () and getter getCount.
        StringTokenizer st = new StringTokenizer(propList, ":");
        String pending = null;
        boolean found = false;
        String getterSize = null;
        boolean indexed = false;
        String getterString = beanName;

        /*
         * Walk down the chain of the bean and its getters attempting
         * to locate what we need
         */

        JSPBeanInfo bInfo = null;

        while (st.hasMoreElements() || pending != null) {
            try {
                found = false;
                String token = pending != null ? pending : st.nextToken();

                cls = Class.forName(beanType);
                Method gMethod = null;
                Method tMethod = null;
                theMethod = null;
                indexed = false;
                getterSize = null;

                Method[] mlist = cls.getMethods();

                for (int mIdx = 0; mIdx < mlist.length; mIdx++) {
                    Class[] mp = mlist[mIdx].getParameterTypes();
                    Class rv = mlist[mIdx].getReturnType();

                    // A getter name must equal get plus the token, ignoring case. Among
                    // one-argument methods, an integral parameter makes an indexed getter in
                    // collection mode and a String parameter a keyed getter; a zero-argument
                    // method is a plain getter. In collection mode, keyed and plain getters must
                    // return an array.
                    if (mlist[mIdx].getName().equalsIgnoreCase("get" + token) == true && rv != null) {
                        if (mp.length == 1) {
                            if (collection == true && isIndexType(mp[0])) {
                                gMethod = mlist[mIdx];
                                indexed = true;
                            } else if (mp[0] == java.lang.String.class && (collection == false || rv.isArray())) {
                                tMethod = mlist[mIdx];
                            }
                        } else if (mp.length == 0 && (collection == false || rv.isArray())) {
                            gMethod = mlist[mIdx];
                        }
                    } else if (collection == true && mlist[mIdx].getName().equalsIgnoreCase("get" + token + "Size")
                            && mp.length == 0 && isIndexType(rv)) {
                        // The size call is built on beanName alone, not on the getter chain so
                        // far, and a later match in the same scan replaces it.
                        getterSize = beanName + "." + mlist[mIdx].getName() + " ()";
                    }
                } // for

                //
                // A keyed getter is used only when the next token is the
                // last one, which then serves as its key.
                //

                pending = null;

                // Example of the keyed case: chain headers:Accept, with a getHeaders(String)
                // method, gives bean.getHeaders ("Accept") and ends the walk. Otherwise the token
                // read into pending is carried over as the next pass's token.
                if (st.hasMoreElements() == false) {
                    theMethod = gMethod;
                } else {
                    pending = st.nextToken();

                    if (tMethod != null && st.hasMoreElements() == false) {
                        theMethod = tMethod;
                    } else {
                        theMethod = gMethod;
                    }
                }

                // When no getter matched, found stays false and the type is not advanced. A
                // pending token is still tried on the next pass against the same type, and only
                // the outcome of the last pass decides the result.
                if (theMethod != null) {
                    getterString = getterString + "." + theMethod.getName();

                    if (theMethod == tMethod) {
                        getterString += " (\"" + pending + "\")";
                        getterSize = null;
                        pending = null;
                    } else {
                        if (indexed == false) {
                            getterString += " ()";
                        }

                        beanType = theMethod.getReturnType().getName();
                    }

                    found = true;
                }

            } // try
            catch (ClassNotFoundException ne) {
                // A type that Class.forName cannot load, such as a primitive return type reached
                // before the chain ends, stops the walk with found already reset to false, so null
                // is returned.
                break;
            }
        } // while

        if (found == true) {
            bInfo = new JSPBeanInfo();

            bInfo.getterString = getterString;
            bInfo.getter = theMethod;
            bInfo.indexed = indexed;
            bInfo.getterSize = getterSize;
        }

        return bInfo;
    }

    /**
     * Accepts int, short and long, primitive or boxed, as index and size types; byte and char are
     * not accepted.
     */
    boolean isIndexType(Class cls) {
        if (cls == java.lang.Integer.class || cls == java.lang.Short.class || cls == java.lang.Long.class
                || cls == Integer.TYPE || cls == Short.TYPE || cls == Long.TYPE) {
            return true;
        }

        return false;
    }

    /**
     * Joins runs of HTML nodes whose slices touch in the buffer, so compile emits one write for
     * each run. When a node begins where the running slice ends, the running slice is extended and
     * the absorbed node's end is set to -1: 0..40 followed by 40..95 becomes 0..95, and compile
     * skips the second node. Block and ExtendedBlock boundaries do not break a run, any other kind
     * does, and children of other block kinds are not visited.
     */
    void mergeHTMLNodes() {
        if (LogUtil.enableTrace) {
            LogUtil.TRACE(6, "JSPTree: mergeHTMLNodes (): line=" + getParseLine());
        }

        BufPointerPair bHTML = null;
        BufPointerPair bNew;
        JSPTree base;
        JSPTree jt;
        TreePair tree;

        base = pJsp.parserStackTop;

        pJsp.pushNode(this);
        while (base != pJsp.parserStackTop) {
            jt = pJsp.popNode();
            switch (jt.kind) {
            case Block:
            case ExtendedBlock:
                tree = (TreePair) jt.opaque;

                if (tree.right != null) {
                    pJsp.pushNode(tree.right);
                }

                if (tree.left != null) {
                    pJsp.pushNode(tree.left);
                }

                continue;

            case HTML:
                bNew = (BufPointerPair) jt.opaque;

                if (bHTML == null) {
                    bHTML = bNew;
                    continue;
                }

                if (bHTML.end == bNew.beg) {
                    bHTML.end = bNew.end;
                    bNew.end = -1;
                } else {
                    bHTML = bNew;
                }

                continue;

            default:
                // break leaves only the switch; the while loop goes on with the next popped node.
                bHTML = null;
                break;
            }
        }

        return;
    }

    /**
     * Debug dump of the subtree to out. Nothing is printed at level 0 or below, and the level only
     * grows in the recursion, so a dump started at 1 covers the whole tree; tabIndent stays empty,
     * so there is no indentation. A BeanBlock prints its own heading and then falls through to the
     * ExtendedBlock output. Kinds without a case, such as LoopBlock, IfBlock, SSI and Decl, print
     * as ???.
     */
    void print(PrintWriter out, int level) {
        String tabIndent = "";

        if (level <= 0) {
            return;
        }

        switch (kind) {
        case Block:
            out.print(tabIndent + "Block node: \n");

            TreePair tree = (TreePair) opaque;

            if (tree.left != null) {
                out.print(tabIndent + "Left Node is: \n");
                tree.left.print(out, level + 1);
            }
            if (tree.right != null) {
                out.print(tabIndent + "Right Node is: \n");
                tree.right.print(out, level + 1);
            }

            break;

        case Scriptlet:
            out.print(tabIndent + "Scriptlet node: \n");

            BufPointerPair bPtr = (BufPointerPair) opaque;
            out.print(tabIndent + new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg) + "\n");

            break;

        case HTML:
            out.print(tabIndent + "HTML node: \n");

            bPtr = (BufPointerPair) opaque;
            out.print(tabIndent + new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg) + "\n");

            break;

        case At:
            out.print(tabIndent + "Scriptlet @ node: \n");

            bPtr = (BufPointerPair) opaque;
            out.print(tabIndent + new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg) + "\n");

            break;

        case ScriptletExpr:
            out.print(tabIndent + "Scriptlet expression node: \n");

            bPtr = (BufPointerPair) opaque;
            out.print(tabIndent + new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg) + "\n");

            break;

        case BeanBlock:
            out.print(tabIndent + "Bean block node: \n");
        case ExtendedBlock:
            out.print(tabIndent + "Extended block node: \n");

            tree = (TreePair) opaque;

            if (tree.left != null) {
                out.print(tabIndent + "Left Node is: \n");
                tree.left.print(out, level + 1);
            }
            if (tree.right != null) {
                out.print(tabIndent + "Right Node is: \n");
                tree.right.print(out, level + 1);
            }

            out.print(tabIndent + "End of extended block node: \n");
            break;

        case ExtendedTag:
        case DisplayTag:

            if (kind == DisplayTag)
                out.print(tabIndent + "Display Tag: \n");

            out.print(tabIndent + "Tag node: \n");
            bPtr = (BufPointerPair) opaque;
            out.print(tabIndent + new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg) + "\n");

            break;

        default:
            out.print(tabIndent + "??? node: \n");
            break;
        }

        return;
    }

    /**
     * Same dump as print, but written to standard error and indented by one space per level, with
     * no lower cutoff on level.
     */
    void printToScreen(int level) {
        System.err.println("PrintToScreeen");
        String tabIndent = "";

        // The empty-bodied loop appends one space per level, so level 3 gives three spaces.
        for (int n = level; n-- > 0; tabIndent += " ")
            ;

        switch (kind) {
        case Block:
            System.err.println(tabIndent + "Block node: \n");

            TreePair tree = (TreePair) opaque;

            if (tree.left != null) {
                System.err.println(tabIndent + "Left Node is: \n");
                tree.left.printToScreen(level + 1);
            }
            if (tree.right != null) {
                System.err.println(tabIndent + "Right Node is: \n");
                tree.right.printToScreen(level + 1);
            }

            break;

        case Scriptlet:
            System.err.println(tabIndent + "Scriptlet node: \n");

            BufPointerPair bPtr = (BufPointerPair) opaque;
            System.err.println(tabIndent + new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg) + "\n");

            break;

        case HTML:
            System.err.println(tabIndent + "HTML node: \n");

            bPtr = (BufPointerPair) opaque;
            System.err.println(tabIndent + new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg) + "\n");

            break;

        case At:
            System.err.println(tabIndent + "Scriptlet @ node: \n");

            bPtr = (BufPointerPair) opaque;
            System.err.println(tabIndent + new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg) + "\n");

            break;

        case ScriptletExpr:
            System.err.println(tabIndent + "Scriptlet expression node: \n");

            bPtr = (BufPointerPair) opaque;
            System.err.println(tabIndent + new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg) + "\n");

            break;

        case BeanBlock:
            System.err.println(tabIndent + "Bean block node: \n");
        case ExtendedBlock:
            System.err.println(tabIndent + "Extended block node: \n");

            tree = (TreePair) opaque;

            if (tree.left != null) {
                System.err.println(tabIndent + "Left Node is: \n");
                tree.left.printToScreen(level + 1);
            }
            if (tree.right != null) {
                System.err.println(tabIndent + "Right Node is: \n");
                tree.right.printToScreen(level + 1);
            }

            System.err.println(tabIndent + "End of extended block node: \n");
            break;

        case ExtendedTag:
        case DisplayTag:

            if (kind == DisplayTag)
                System.err.println(tabIndent + "Display Tag: \n");

            System.err.println(tabIndent + "Extended Tag node: \n");
            bPtr = (BufPointerPair) opaque;
            System.err.println(tabIndent + new String(bPtr.b, bPtr.beg, bPtr.end - bPtr.beg) + "\n");

            break;

        default:
            System.err.println(tabIndent + "??? node: \n");
            break;
        }

        return;
    }

    /**
     * Replaces the table on the shared JSP object, so every node of the page sees the new page
     * beans.
     */
    void setBeans(Hashtable beans) {
        pJsp.beans = beans;
    }

    /**
     * Replaces the table on the shared JSP object, so every node of the page sees the new local
     * variables.
     */
    void setLocalBeans(Hashtable beans) {
        pJsp.localBeans = beans;

    }

    /**
     * Removes at most one double quote from each end and leaves inner quotes. "abc" and "abc both
     * give abc. A lone quote gives the empty string, because the second check then sees an already
     * empty string.
     */
    static public String stripQuotes(String in) {
        if (in.startsWith("\"")) {
            in = in.substring(1);
        }

        if (in.endsWith("\"")) {
            in = in.substring(0, in.length() - 1);
        }

        return in;
    }

    /**
     * Finds the script language from the language attribute of At directives reachable through
     * Block and ExtendedBlock nodes, defaulting to JAVA. Each matching directive overwrites the
     * result, so the last one visited in source order decides. Only the first line of each
     * directive is searched.
     */
    int whatLanguage() {
        int lang = JAVA;
        JSPTree base;
        TreePair tree;
        BufPointerPair bPtr;

        base = pJsp.parserStackTop;

        pJsp.pushNode(this);

        while (base != pJsp.parserStackTop) {
            JSPTree jt = pJsp.popNode();

            switch (jt.kind) {
            case Block:
            case ExtendedBlock:

                tree = (TreePair) jt.opaque;

                if (tree.right != null) {
                    pJsp.pushNode(tree.right);
                }
                if (tree.left != null) {
                    pJsp.pushNode(tree.left);
                }

                continue;

            case At:

                bPtr = (BufPointerPair) jt.opaque;

                int lineEnd = bPtr.endOfLine(bPtr.beg);
                int p = bPtr.stopsAtNoCase("language*=*", bPtr.beg, lineEnd);

                if (p != -1) {
                    if (bPtr.stopsAtNoCase("java", p, lineEnd) != -1) {
                        lang = JAVA;
                    } else if (bPtr.stopsAtNoCase("javascript", p, lineEnd) != -1) {
                        lang = JS;
                    } else {
                        lang = UNKNOWN_LANGUAGE;
                    }
                }
            }
        }

        return lang;
    }

    /**
     * Result of inspectJSPBean. getterString is the Java expression for the chain, getter is the
     * final Method whose return type drives the emitted code, getterSize is an optional size
     * expression, and indexed is true when getterString still needs an index argument.
     */
    class JSPBeanInfo {
        String getterString = null;
        String getterSize = null;
        Method getter = null;
        boolean indexed = false;
    }

}
