/*
 * Serves the WebApplicationBasicService CORBA interface through the Dynamic Skeleton Interface,
 * with the same flow as the other servant bases: name lookup in _methods, typed argument decoding,
 * a call to the subclass, then the reply. Run receives a remote HttpServerRequest reference and
 * returns an int; getServiceInfo takes nothing and returns a string.
 */
package netscape.WAI;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.SystemException;

public abstract class _WebApplicationBasicServiceImplBase extends DynamicImplementation implements WebApplicationBasicService {    // Constructor
    public _WebApplicationBasicServiceImplBase() {
        super();
    }
    protected WebApplicationBasicService _wrapper = null;
    public String[] _ids() { return __ids; }
    /**
     * Lists both this interface and WebApplicationService, so type checks against either id match
     * this servant.
     */
    private static String __ids[] = {"IDL:netscape/WAI/WebApplicationBasicService:1.0", "IDL:netscape/WAI/WebApplicationService:1.0"};
    
    public void invoke(ServerRequest r) {
		_WebApplicationBasicServiceImplBase target = this;
		// An unknown operation name raises BAD_OPERATION before any argument is decoded.
		Object o = _methods.get(r.op_name());
		if (o == null) {
			throw new BAD_OPERATION(r.op_name());
		}
		switch (((Integer) o).intValue()) {
		case __Run:
		{
			NVList _params = _orb().create_list(0);
			Any _request = _orb().create_any();
			// The parameter is typed as an HttpServerRequest object reference, so the extracted
			// value is a reference on which Run can call request operations.
			_request.type(netscape.WAI.HttpServerRequestHelper.type());
			_params.add_value("request", _request, org.omg.CORBA.ARG_IN.value);
			r.params(_params);
			int result = target.Run(netscape.WAI.HttpServerRequestHelper.extract(_request));
			Any answer = _orb().create_any();
			// Run's int result is sent as a CORBA long.
			answer.insert_long(result);
			r.result(answer);
			return;
		}
		case __getServiceInfo:
		{
			r.params(_orb().create_list(0));
			String result = target.getServiceInfo();
			Any answer = _orb().create_any();
			answer.insert_string(result);
			r.result(answer);
			return;
		}
		default:
			// Reached only if _methods holds an index with no case here.
			throw new MARSHAL();
		}
	}
    
    // Constructors
    protected _WebApplicationBasicServiceImplBase(String s) { _name = s; }
    private String _name;
    public String _object_name() { return _name; }
    public WebApplicationBasicService _this() { return this; }
    
    // Methods
    public abstract int Run(HttpServerRequest request);
    public abstract String getServiceInfo();

    public String toString() {
        try { return super.toString(); }
        catch (SystemException ex) { return "Unbound instance of " + "netscape.WAI.WebApplicationBasicService"; }
    }

    //   Method indexes used by invoke to dispatch on the operation name.
    private final static int __Run = 0;
    private final static int __getServiceInfo = 1;

    /**
     * Holds the two operation names, "Run" and "getServiceInfo", mapped to 0 and 1.
     */
    private static Dictionary _methods = new Hashtable();
    static {
        _methods.put("Run", new Integer(__Run));
        _methods.put("getServiceInfo", new Integer(__getServiceInfo));
    }
}
