/*
 * Serves the HttpServerRequest CORBA interface through the Dynamic Skeleton Interface. The ORB
 * hands each incoming call to invoke as a ServerRequest. invoke maps the operation name through
 * the static _methods table to an index. The matching case then builds a typed NVList, lets the
 * ORB fill it from the request, calls the abstract method a subclass supplies, and writes the
 * return value and any out or inout values back. Subclasses implement the twenty abstract
 * operations and never handle marshalling. The index constants, the _methods entries and the case
 * labels must stay in step.
 */
package netscape.WAI;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;

/**
 * Because this extends DynamicImplementation, the ORB never calls the typed methods directly; each
 * request enters through invoke, the only path here from the wire to the abstract methods.
 */
public abstract class _HttpServerRequestImplBase extends DynamicImplementation implements netscape.WAI.HttpServerRequest {
    // Constructor
    public _HttpServerRequestImplBase() {
        super();
    }
    protected HttpServerRequest _wrapper = null;
    /**
     * Reports the one repository id the ORB uses to match this servant against the
     * HttpServerRequest interface.
     */
    public String[] _ids() { return __ids; }
    private static String __ids[] = {"IDL:netscape/WAI/HttpServerRequest:1.0"};
    
    /**
     * Handles one request: name lookup, argument decoding, the call to the subclass, then the
     * reply. For example, op "getRequestHeader" maps to 3, the "header" string is read from the
     * request, getRequestHeader fills a StringHolder, and that string goes back as the out
     * parameter beside the return value.
     */
    public void invoke(ServerRequest r) {
		HttpServerRequest target = this;
		// Names are matched exactly and case-sensitively, so "writeclient" finds nothing; an
		// unknown name raises BAD_OPERATION carrying that name, before any argument is read.
		Object o = _methods.get(r.op_name());
		if (o == null) {
			throw new BAD_OPERATION(r.op_name());
		}
		// The table stores boxed Integer values, so the lookup result is cast and unboxed before
		// the switch.
		switch (((Integer) o).intValue()) {
		case __getContext:
		{
			// getContext takes no arguments, but an empty list is still passed, since the DSI
			// requires params to be called before result.
			r.params(_orb().create_list(0));
			HttpServerContext result = target.getContext();
			Any answer = _orb().create_any();
			HttpServerContextHelper.insert(answer, result);
			r.result(answer);
			return;
		}
		case __getRequestInfo:
		{
			// Arguments are decoded positionally in the order they are added to this list, so
			// "name" then "value" must match the IDL parameter order; the ARG_OUT slot receives no
			// incoming data.
			NVList _params = _orb().create_list(0);
			Any _name = _orb().create_any();
			// Each Any's type must be set before r.params, because the ORB uses it to decode the
			// incoming value into that Any.
			_name.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("name", _name, org.omg.CORBA.ARG_IN.value);
			Any _value = _orb().create_any();
			_value.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("value", _value, org.omg.CORBA.ARG_OUT.value);
			r.params(_params);
			// Reading the Any is only valid after r.params has filled it from the request.
			String name = _name.extract_string();
			// The holder starts with a null value; the subclass is expected to set it.
			StringHolder value = new StringHolder();
			HttpServerReturnType result = target.getRequestInfo(name, value);
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			// The out value is written into the same Any registered in the parameter list, which
			// is where the ORB takes it from for the reply. It has to come after the call, since
			// the value exists only once getRequestInfo has returned.
			_value.insert_string(value.value);
			return;
		}
		case __setRequestInfo:
		{
			NVList _params = _orb().create_list(0);
			Any _name = _orb().create_any();
			_name.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("name", _name, org.omg.CORBA.ARG_IN.value);
			Any _value = _orb().create_any();
			_value.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("value", _value, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			// Both arguments are inputs, so they are extracted inline in IDL order with no holder
			// involved.
			HttpServerReturnType result = target.setRequestInfo(_name.extract_string(), _value.extract_string());
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			return;
		}
		case __getRequestHeader:
		{
			NVList _params = _orb().create_list(0);
			Any _header = _orb().create_any();
			_header.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("header", _header, org.omg.CORBA.ARG_IN.value);
			Any _value = _orb().create_any();
			_value.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("value", _value, org.omg.CORBA.ARG_OUT.value);
			r.params(_params);
			String header = _header.extract_string();
			StringHolder value = new StringHolder();
			// Same shape as getRequestInfo: the header name is in, the header value comes back
			// through the holder.
			HttpServerReturnType result = target.getRequestHeader(header, value);
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			_value.insert_string(value.value);
			return;
		}
		case __getConfigParameter:
		{
			NVList _params = _orb().create_list(0);
			Any _name = _orb().create_any();
			_name.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("name", _name, org.omg.CORBA.ARG_IN.value);
			Any _value = _orb().create_any();
			_value.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("value", _value, org.omg.CORBA.ARG_OUT.value);
			r.params(_params);
			String name = _name.extract_string();
			StringHolder value = new StringHolder();
			// The configuration value travels back the same way, through the holder and then the
			// out Any.
			HttpServerReturnType result = target.getConfigParameter(name, value);
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			_value.insert_string(value.value);
			return;
		}
		case __WriteClient:
		{
			NVList _params = _orb().create_list(0);
			Any _buffer = _orb().create_any();
			// The buffer is typed with the TypeCode from HttpServerBufferHelper rather than a
			// primitive TypeCode, so the ORB decodes it as that IDL type.
			_buffer.type(HttpServerBufferHelper.type());
			_params.add_value("buffer", _buffer, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			// The int result is sent as a CORBA long.
			int result = target.WriteClient(HttpServerBufferHelper.extract(_buffer));
			Any answer = _orb().create_any();
			answer.insert_long(result);
			r.result(answer);
			return;
		}
		case __ReadClient:
		{
			NVList _params = _orb().create_list(0);
			Any _buffer = _orb().create_any();
			_buffer.type(HttpServerBufferHelper.type());
			// As ARG_INOUT, this Any is filled with the caller's data by r.params and is also read
			// back for the reply.
			_params.add_value("buffer", _buffer, org.omg.CORBA.ARG_INOUT.value);
			r.params(_params);
			HttpServerBufferHolder buffer = new HttpServerBufferHolder();
			// The incoming buffer is copied into a holder so ReadClient can read it and replace
			// it.
			buffer.value = HttpServerBufferHelper.extract(_buffer);
			int result = target.ReadClient(buffer);
			Any answer = _orb().create_any();
			answer.insert_long(result);
			r.result(answer);
			// Whatever holder.value refers to after ReadClient goes back to the caller. Without
			// this insert, the reply would carry the unchanged incoming buffer.
			HttpServerBufferHelper.insert(_buffer, buffer.value);
			return;
		}
		case __StartResponse:
		{
			// StartResponse has no parameters; only its int result is returned.
			r.params(_orb().create_list(0));
			int result = target.StartResponse();
			Any answer = _orb().create_any();
			answer.insert_long(result);
			r.result(answer);
			return;
		}
		case __setResponseStatus:
		{
			NVList _params = _orb().create_list(0);
			Any _status = _orb().create_any();
			// status is a CORBA long, read as a Java int; reason is a string.
			_status.type(_orb().get_primitive_tc(TCKind.tk_long));
			_params.add_value("status", _status, org.omg.CORBA.ARG_IN.value);
			Any _reason = _orb().create_any();
			_reason.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("reason", _reason, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			HttpServerReturnType result = target.setResponseStatus(_status.extract_long(), _reason.extract_string());
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			return;
		}
		case __setResponseContentType:
		{
			NVList _params = _orb().create_list(0);
			Any _ContentType = _orb().create_any();
			_ContentType.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("ContentType", _ContentType, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			HttpServerReturnType result = target.setResponseContentType(_ContentType.extract_string());
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			return;
		}
		case __setResponseContentLength:
		{
			NVList _params = _orb().create_list(0);
			Any _Length = _orb().create_any();
			// A CORBA unsigned long maps to a Java int, so large lengths arrive negative:
			// 4294967295 is extracted as -1.
			_Length.type(_orb().get_primitive_tc(TCKind.tk_ulong));
			_params.add_value("Length", _Length, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			HttpServerReturnType result = target.setResponseContentLength(_Length.extract_ulong());
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			return;
		}
		case __getResponseContentLength:
		{
			NVList _params = _orb().create_list(0);
			Any _Length = _orb().create_any();
			_Length.type(_orb().get_primitive_tc(TCKind.tk_ulong));
			_params.add_value("Length", _Length, org.omg.CORBA.ARG_OUT.value);
			r.params(_params);
			// The holder starts at 0, so 0 is returned as the length if getResponseContentLength
			// never sets it.
			IntHolder Length = new IntHolder();
			HttpServerReturnType result = target.getResponseContentLength(Length);
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			// insert_ulong keeps the unsigned type declared for this slot above.
			_Length.insert_ulong(Length.value);
			return;
		}
		case __getResponseHeader:
		{
			NVList _params = _orb().create_list(0);
			Any _header = _orb().create_any();
			_header.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("header", _header, org.omg.CORBA.ARG_IN.value);
			Any _value = _orb().create_any();
			_value.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("value", _value, org.omg.CORBA.ARG_OUT.value);
			r.params(_params);
			String header = _header.extract_string();
			StringHolder value = new StringHolder();
			// The response header value comes back through the holder, as with getRequestHeader.
			HttpServerReturnType result = target.getResponseHeader(header, value);
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			_value.insert_string(value.value);
			return;
		}
		case __addResponseHeader:
		{
			NVList _params = _orb().create_list(0);
			Any _header = _orb().create_any();
			_header.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("header", _header, org.omg.CORBA.ARG_IN.value);
			Any _value = _orb().create_any();
			_value.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("value", _value, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			// Header name and value are both inputs, read inline in IDL order.
			HttpServerReturnType result = target.addResponseHeader(_header.extract_string(), _value.extract_string());
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			return;
		}
		case __delResponseHeader:
		{
			NVList _params = _orb().create_list(0);
			Any _header = _orb().create_any();
			_header.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("header", _header, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			// delResponseHeader takes only the header name.
			HttpServerReturnType result = target.delResponseHeader(_header.extract_string());
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			return;
		}
		case __BuildURL:
		{
			NVList _params = _orb().create_list(0);
			Any _prefix = _orb().create_any();
			_prefix.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("prefix", _prefix, org.omg.CORBA.ARG_IN.value);
			Any _suffix = _orb().create_any();
			_suffix.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("suffix", _suffix, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			// BuildURL returns a plain string, so the answer is filled with insert_string rather
			// than through HttpServerReturnTypeHelper.
			String result = target.BuildURL(_prefix.extract_string(), _suffix.extract_string());
			Any answer = _orb().create_any();
			answer.insert_string(result);
			r.result(answer);
			return;
		}
		case __LogError:
		{
			// Four inputs of mixed types (long, string, string, boolean) are added in IDL order;
			// reordering them would decode the wrong bytes into each Any.
			NVList _params = _orb().create_list(0);
			Any _degree = _orb().create_any();
			_degree.type(_orb().get_primitive_tc(TCKind.tk_long));
			_params.add_value("degree", _degree, org.omg.CORBA.ARG_IN.value);
			Any _func = _orb().create_any();
			_func.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("func", _func, org.omg.CORBA.ARG_IN.value);
			Any _msg = _orb().create_any();
			_msg.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("msg", _msg, org.omg.CORBA.ARG_IN.value);
			Any _clientinfo = _orb().create_any();
			_clientinfo.type(_orb().get_primitive_tc(TCKind.tk_boolean));
			_params.add_value("clientinfo", _clientinfo, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			HttpServerReturnType result = target.LogError(_degree.extract_long(), _func.extract_string(), _msg.extract_string(), _clientinfo.extract_boolean());
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			return;
		}
		case __RespondRedirect:
		{
			NVList _params = _orb().create_list(0);
			Any _url = _orb().create_any();
			_url.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("url", _url, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			HttpServerReturnType result = target.RespondRedirect(_url.extract_string());
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			return;
		}
		case __setCookie:
		{
			// Six inputs, all strings except the final boolean secure, added in the order
			// setCookie receives them.
			NVList _params = _orb().create_list(0);
			Any _name = _orb().create_any();
			_name.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("name", _name, org.omg.CORBA.ARG_IN.value);
			Any _value = _orb().create_any();
			_value.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("value", _value, org.omg.CORBA.ARG_IN.value);
			Any _expires = _orb().create_any();
			_expires.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("expires", _expires, org.omg.CORBA.ARG_IN.value);
			Any _domain = _orb().create_any();
			_domain.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("domain", _domain, org.omg.CORBA.ARG_IN.value);
			Any _path = _orb().create_any();
			_path.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("path", _path, org.omg.CORBA.ARG_IN.value);
			Any _secure = _orb().create_any();
			_secure.type(_orb().get_primitive_tc(TCKind.tk_boolean));
			_params.add_value("secure", _secure, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			HttpServerReturnType result = target.setCookie(_name.extract_string(), _value.extract_string(), _expires.extract_string(), _domain.extract_string(), _path.extract_string(), _secure.extract_boolean());
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			return;
		}
		case __getCookie:
		{
			// getCookie has only an out parameter, so nothing is extracted before the call.
			NVList _params = _orb().create_list(0);
			Any _cookie = _orb().create_any();
			_cookie.type(_orb().get_primitive_tc(TCKind.tk_string));
			_params.add_value("cookie", _cookie, org.omg.CORBA.ARG_OUT.value);
			r.params(_params);
			StringHolder cookie = new StringHolder();
			HttpServerReturnType result = target.getCookie(cookie);
			Any answer = _orb().create_any();
			HttpServerReturnTypeHelper.insert(answer, result);
			r.result(answer);
			_cookie.insert_string(cookie.value);
			return;
		}
		default:
			// Every name in _methods maps to one of the cases above, so this is reached only if an
			// index is added to the table without a matching case.
			throw new MARSHAL();
		}
	}
    
    // Constructors
    protected _HttpServerRequestImplBase(String s) { _name = s; }
    /**
     * Set only by the protected constructor, and returned by _object_name; the public constructor
     * leaves it null.
     */
    private String _name;
    public String _object_name() { return _name; }
    /**
     * Returns the servant itself, not a reference obtained from the ORB.
     */
    public HttpServerRequest _this() { return this; }
    
    // Methods
    public abstract HttpServerContext getContext();
    /**
     * Each StringHolder or IntHolder parameter is an out slot: the implementation stores its
     * answer in holder.value, and invoke copies that into the reply.
     */
    public abstract HttpServerReturnType getRequestInfo(String name, org.omg.CORBA.StringHolder value);
    public abstract HttpServerReturnType setRequestInfo(String name, String value);
    public abstract HttpServerReturnType getRequestHeader(String header, org.omg.CORBA.StringHolder value);
    public abstract HttpServerReturnType getConfigParameter(String name, org.omg.CORBA.StringHolder value);
    public abstract int WriteClient(final byte[] buffer);
    /**
     * The holder arrives holding the caller's buffer, and whatever it holds on return is sent
     * back.
     */
    public abstract int ReadClient(HttpServerBufferHolder buffer);
    public abstract int StartResponse();
    public abstract HttpServerReturnType setResponseStatus(int status, String reason);
    public abstract HttpServerReturnType setResponseContentType(String ContentType);
    /**
     * Length carries an IDL unsigned long in a Java int, so values above 2147483647 appear
     * negative.
     */
    public abstract HttpServerReturnType setResponseContentLength(int Length);
    public abstract HttpServerReturnType getResponseContentLength(org.omg.CORBA.IntHolder Length);
    public abstract HttpServerReturnType getResponseHeader(String header, org.omg.CORBA.StringHolder value);
    public abstract HttpServerReturnType addResponseHeader(String header, String value);
    public abstract HttpServerReturnType delResponseHeader(String header);
    public abstract String BuildURL(String prefix, String suffix);
    public abstract HttpServerReturnType LogError(int degree, String func, String msg, boolean clientinfo);
    public abstract HttpServerReturnType RespondRedirect(String url);
    public abstract HttpServerReturnType setCookie(String name, String value, String expires, String domain, String path, boolean secure);
    public abstract HttpServerReturnType getCookie(org.omg.CORBA.StringHolder cookie);

    /**
     * The inherited toString can raise a CORBA system exception, for instance when no ORB delegate
     * is set; this fixed text is returned instead.
     */
    public String toString() {
        try { return super.toString(); }
        catch (SystemException ex) { return "Unbound instance of " + "netscape.WAI.HttpServerRequest"; }
    }

    //   Method indexes used by invoke to dispatch on the operation name.
    private final static int __getContext = 0;
    /**
     * Each value must be unique, must have one case label in invoke and one entry in _methods; the
     * 0 to 19 numbering has no other meaning.
     */
    private final static int __getRequestInfo = 1;
    private final static int __setRequestInfo = 2;
    private final static int __getRequestHeader = 3;
    private final static int __getConfigParameter = 4;
    private final static int __WriteClient = 5;
    private final static int __ReadClient = 6;
    private final static int __StartResponse = 7;
    private final static int __setResponseStatus = 8;
    private final static int __setResponseContentType = 9;
    private final static int __setResponseContentLength = 10;
    private final static int __getResponseContentLength = 11;
    private final static int __getResponseHeader = 12;
    private final static int __addResponseHeader = 13;
    private final static int __delResponseHeader = 14;
    private final static int __BuildURL = 15;
    private final static int __LogError = 16;
    private final static int __RespondRedirect = 17;
    private final static int __setCookie = 18;
    private final static int __getCookie = 19;

    /**
     * Maps each IDL operation name to its index. The map is filled once in the static block below
     * and afterwards only read by invoke; for example "ReadClient" yields 6, which selects case
     * __ReadClient.
     */
    private static Dictionary _methods = new Hashtable();
    static {
        _methods.put("getContext", new Integer(__getContext));
        _methods.put("getRequestInfo", new Integer(__getRequestInfo));
        _methods.put("setRequestInfo", new Integer(__setRequestInfo));
        _methods.put("getRequestHeader", new Integer(__getRequestHeader));
        _methods.put("getConfigParameter", new Integer(__getConfigParameter));
        _methods.put("WriteClient", new Integer(__WriteClient));
        _methods.put("ReadClient", new Integer(__ReadClient));
        _methods.put("StartResponse", new Integer(__StartResponse));
        _methods.put("setResponseStatus", new Integer(__setResponseStatus));
        _methods.put("setResponseContentType", new Integer(__setResponseContentType));
        _methods.put("setResponseContentLength", new Integer(__setResponseContentLength));
        _methods.put("getResponseContentLength", new Integer(__getResponseContentLength));
        _methods.put("getResponseHeader", new Integer(__getResponseHeader));
        _methods.put("addResponseHeader", new Integer(__addResponseHeader));
        _methods.put("delResponseHeader", new Integer(__delResponseHeader));
        _methods.put("BuildURL", new Integer(__BuildURL));
        _methods.put("LogError", new Integer(__LogError));
        _methods.put("RespondRedirect", new Integer(__RespondRedirect));
        _methods.put("setCookie", new Integer(__setCookie));
        _methods.put("getCookie", new Integer(__getCookie));
    }
}
