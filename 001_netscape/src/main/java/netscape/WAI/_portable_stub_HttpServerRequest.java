/*
 * Client-side proxy for a remote HTTP server request. Each method builds a CORBA dynamic
 * invocation named after itself, declares the IDL return type, marshals its arguments in
 * declaration order, invokes it synchronously and unmarshals the result. Every method follows the
 * same order of steps: create the request, set the return type, add in, out or inout arguments,
 * invoke, check the environment for an exception, then extract the return value and any out values
 * into the caller's holders. Values are read only after invoke, and holders are written only when
 * no exception was reported, so on failure they keep their previous contents.
 */
package netscape.WAI;

import org.omg.CORBA.Any;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.Request;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.ObjectImpl;

public class _portable_stub_HttpServerRequest extends ObjectImpl implements HttpServerRequest {    // Constructor
    public _portable_stub_HttpServerRequest() {
        super();
    }
    public String[] _ids() { return __ids; }
    /**
     * Repository ids the ORB compares against when checking whether this reference supports a
     * given interface; the single entry names the HttpServerRequest IDL type.
     */
    private static String __ids[] = {"IDL:netscape/WAI/HttpServerRequest:1.0"};
    /**
     * Returns the stub itself as the typed interface, since the stub is the local reference to the
     * remote object.
     */
    public HttpServerRequest _this() { return this; }
    
    
    // Type-specific CORBA::Object operations
    public String BuildURL(String prefix, String suffix) {
	// The operation name passed to _request must match the IDL operation exactly, because the
	// server dispatches on it; the two strings are sent in order, prefix then suffix.
	Request _req = _request("BuildURL");
	// Declaring the return TypeCode before invoke tells the ORB how to decode the reply; tk_string
	// maps to a Java String.
	_req.set_return_type(_orb().get_primitive_tc(TCKind.tk_string));
	_req.add_in_arg().insert_string(prefix);
	_req.add_in_arg().insert_string(suffix);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	// An exception reported by the remote call is rethrown as an unchecked CORBA SystemException,
	// so none of these methods need a throws clause.
	if (_ex != null) throw (SystemException)_ex;
	String _ret;
	_ret = _req.return_value().extract_string();
	return _ret;
    }
    public HttpServerReturnType LogError(int degree, String func, String msg, boolean clientinfo) {
	Request _req = _request("LogError");
	// The helper supplies the TypeCode of the IDL return enum, and the helper's extract below
	// decodes the reply with that same type.
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	// insert_long carries a 32-bit IDL long, which is a Java int, so degree passes unchanged, sign
	// included.
	_req.add_in_arg().insert_long(degree);
	_req.add_in_arg().insert_string(func);
	_req.add_in_arg().insert_string(msg);
	_req.add_in_arg().insert_boolean(clientinfo);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	return _ret;
    }
    public int ReadClient(HttpServerBufferHolder buffer) {
	Request _req = _request("ReadClient");
	_req.set_return_type(_orb().get_primitive_tc(TCKind.tk_long));
	// The buffer travels both ways: its current bytes are sent as an inout argument, and after the
	// call the holder is overwritten with whatever bytes the server put back into the same Any.
	Any _buffer = _req.add_inout_arg();
	netscape.WAI.HttpServerBufferHelper.insert(_buffer, buffer.value);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	int _ret;
	// The long result and the refreshed buffer both come from the same completed reply, so reading
	// the return value first does not change what the holder receives.
	_ret = _req.return_value().extract_long();
	buffer.value = netscape.WAI.HttpServerBufferHelper.extract(_buffer);
	return _ret;
    }
    public HttpServerReturnType RespondRedirect(String url) {
	Request _req = _request("RespondRedirect");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	_req.add_in_arg().insert_string(url);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	return _ret;
    }
    /**
     * No arguments are sent; the only result is the server's 32-bit long.
     */
    public int StartResponse() {
	Request _req = _request("StartResponse");
	_req.set_return_type(_orb().get_primitive_tc(TCKind.tk_long));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	int _ret;
	_ret = _req.return_value().extract_long();
	return _ret;
    }
    public int WriteClient(final byte[] buffer) {
	Request _req = _request("WriteClient");
	_req.set_return_type(_orb().get_primitive_tc(TCKind.tk_long));
	// The byte array is marshalled through the buffer helper as an in argument only, so the
	// caller's array is not updated by the call.
	netscape.WAI.HttpServerBufferHelper.insert(_req.add_in_arg(), buffer);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	int _ret;
	_ret = _req.return_value().extract_long();
	return _ret;
    }
    public HttpServerReturnType addResponseHeader(String header, String value) {
	Request _req = _request("addResponseHeader");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	_req.add_in_arg().insert_string(header);
	_req.add_in_arg().insert_string(value);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	return _ret;
    }
    public HttpServerReturnType delResponseHeader(String header) {
	Request _req = _request("delResponseHeader");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	_req.add_in_arg().insert_string(header);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	return _ret;
    }
    public HttpServerReturnType getConfigParameter(String name, StringHolder value) {
	Request _req = _request("getConfigParameter");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	_req.add_in_arg().insert_string(name);
	// The out argument starts with no value; giving it the string TypeCode lets the ORB fill it
	// from the reply, and it is copied into value only after the call succeeds.
	Any _value = _req.add_out_arg();
	_value.type(_orb().get_primitive_tc(TCKind.tk_string));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	// extract_string throws BAD_OPERATION if the Any does not hold a string, so the holder is set
	// only when the reply carries one.
	value.value = _value.extract_string();
	return _ret;
    }
    public HttpServerContext getContext() {
	Request _req = _request("getContext");
	_req.set_return_type(netscape.WAI.HttpServerContextHelper.type());
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerContext _ret;
	_ret = netscape.WAI.HttpServerContextHelper.extract(_req.return_value());
	return _ret;
    }
    public HttpServerReturnType getCookie(StringHolder cookie) {
	Request _req = _request("getCookie");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	// Only an out argument is sent; the cookie string comes back through the holder after the
	// call.
	Any _cookie = _req.add_out_arg();
	_cookie.type(_orb().get_primitive_tc(TCKind.tk_string));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	cookie.value = _cookie.extract_string();
	return _ret;
    }
    public HttpServerReturnType getRequestHeader(String header, StringHolder value) {
	Request _req = _request("getRequestHeader");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	_req.add_in_arg().insert_string(header);
	Any _value = _req.add_out_arg();
	_value.type(_orb().get_primitive_tc(TCKind.tk_string));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	value.value = _value.extract_string();
	return _ret;
    }
    public HttpServerReturnType getRequestInfo(String name, StringHolder value) {
	Request _req = _request("getRequestInfo");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	_req.add_in_arg().insert_string(name);
	Any _value = _req.add_out_arg();
	_value.type(_orb().get_primitive_tc(TCKind.tk_string));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	value.value = _value.extract_string();
	return _ret;
    }
    public HttpServerReturnType getResponseContentLength(IntHolder Length) {
	Request _req = _request("getResponseContentLength");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	Any _Length = _req.add_out_arg();
	// tk_ulong is an unsigned 32-bit value carried in a Java int, so a length above 2147483647
	// reads back as a negative int; for example 4294967295 arrives as -1.
	_Length.type(_orb().get_primitive_tc(TCKind.tk_ulong));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	Length.value = _Length.extract_ulong();
	return _ret;
    }
    public HttpServerReturnType getResponseHeader(String header, StringHolder value) {
	Request _req = _request("getResponseHeader");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	_req.add_in_arg().insert_string(header);
	Any _value = _req.add_out_arg();
	_value.type(_orb().get_primitive_tc(TCKind.tk_string));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	value.value = _value.extract_string();
	return _ret;
    }
    public HttpServerReturnType setCookie(String name, String value, String expires, String domain, String path, boolean secure) {
	Request _req = _request("setCookie");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	// The six arguments are marshalled in exactly the order of the parameter list, with the secure
	// flag last as an IDL boolean.
	_req.add_in_arg().insert_string(name);
	_req.add_in_arg().insert_string(value);
	_req.add_in_arg().insert_string(expires);
	_req.add_in_arg().insert_string(domain);
	_req.add_in_arg().insert_string(path);
	_req.add_in_arg().insert_boolean(secure);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	return _ret;
    }
    public HttpServerReturnType setRequestInfo(String name, String value) {
	Request _req = _request("setRequestInfo");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	_req.add_in_arg().insert_string(name);
	_req.add_in_arg().insert_string(value);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	return _ret;
    }
    public HttpServerReturnType setResponseContentLength(int Length) {
	Request _req = _request("setResponseContentLength");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	// Same unsigned mapping in the other direction: a negative Length such as -1 is sent as
	// 4294967295.
	_req.add_in_arg().insert_ulong(Length);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	return _ret;
    }
    public HttpServerReturnType setResponseContentType(String ContentType) {
	Request _req = _request("setResponseContentType");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	_req.add_in_arg().insert_string(ContentType);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	return _ret;
    }
    public HttpServerReturnType setResponseStatus(int status, String reason) {
	Request _req = _request("setResponseStatus");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	// status goes as a signed 32-bit long, followed by the reason string.
	_req.add_in_arg().insert_long(status);
	_req.add_in_arg().insert_string(reason);
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	return _ret;
    }
}
