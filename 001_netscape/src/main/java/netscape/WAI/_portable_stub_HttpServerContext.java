/*
 * A client-side proxy for HttpServerContext that calls the remote object through the Dynamic
 * Invocation Interface. Each method builds a Request for its operation name, declares the return
 * TypeCode, adds any arguments in IDL order, invokes it, rethrows an exception stored in the
 * request's environment, and then extracts the typed result. getInfo also returns a string through
 * a StringHolder.
 */
package netscape.WAI;

import org.omg.CORBA.Any;
import org.omg.CORBA.Request;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.ObjectImpl;

public class _portable_stub_HttpServerContext extends ObjectImpl implements HttpServerContext {    // Constructor
    public _portable_stub_HttpServerContext() {
        super();
    }
    protected HttpServerContext _wrapper = null;
    public String[] _ids() { return __ids; }
    /**
     * The repository id this proxy reports for the remote interface.
     */
    private static String __ids[] = {"IDL:netscape/WAI/HttpServerContext:1.0"};
    public HttpServerContext _this() { return this; }
    
    
    // Type-specific CORBA::Object operations
    public String getHost() {
	// The Request carries the operation name that the server side uses to pick the operation.
	Request _req = _request("getHost");
	// The return TypeCode must be set before invoke so the ORB can decode the reply value.
	_req.set_return_type(_orb().get_primitive_tc(TCKind.tk_string));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	// invoke reports failure through the environment rather than by throwing, so the stored
	// exception is rethrown here before any result is read.
	if (_ex != null) throw (SystemException)_ex;
	String _ret;
	_ret = _req.return_value().extract_string();
	return _ret;
    }
    public HttpServerReturnType getInfo(String name, StringHolder value) {
	Request _req = _request("getInfo");
	_req.set_return_type(netscape.WAI.HttpServerReturnTypeHelper.type());
	// Arguments are sent in the order added: the in string name first, then the out slot for
	// value.
	_req.add_in_arg().insert_string(name);
	Any _value = _req.add_out_arg();
	// The out Any is typed before invoke so the ORB can decode the returned string into it.
	_value.type(_orb().get_primitive_tc(TCKind.tk_string));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	HttpServerReturnType _ret;
	_ret = netscape.WAI.HttpServerReturnTypeHelper.extract(_req.return_value());
	// The out value is only available after invoke, so it is copied into the caller's holder after
	// the return value is read.
	value.value = _value.extract_string();
	return _ret;
    }
    public String getName() {
	Request _req = _request("getName");
	_req.set_return_type(_orb().get_primitive_tc(TCKind.tk_string));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	String _ret;
	_ret = _req.return_value().extract_string();
	return _ret;
    }
    public int getPort() {
	Request _req = _request("getPort");
	_req.set_return_type(_orb().get_primitive_tc(TCKind.tk_long));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	int _ret;
	// The port arrives as a CORBA long and is read as a Java int.
	_ret = _req.return_value().extract_long();
	return _ret;
    }
    public String getServerSoftware() {
	Request _req = _request("getServerSoftware");
	_req.set_return_type(_orb().get_primitive_tc(TCKind.tk_string));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	String _ret;
	_ret = _req.return_value().extract_string();
	return _ret;
    }
    public boolean isSecure() {
	Request _req = _request("isSecure");
	_req.set_return_type(_orb().get_primitive_tc(TCKind.tk_boolean));
	_req.invoke();
	org.omg.CORBA.Environment _env = _req.env();
	Exception _ex = _env.exception();
	if (_ex != null) throw (SystemException)_ex;
	boolean _ret;
	// isSecure's result is decoded as a CORBA boolean.
	_ret = _req.return_value().extract_boolean();
	return _ret;
    }
}
