/*
 * Serves the WebApplicationService CORBA interface through the Dynamic Skeleton Interface. Its one
 * operation, getServiceInfo, takes no arguments, so invoke passes an empty parameter list to the
 * ORB, calls the abstract method and returns its string. Names not in _methods raise
 * BAD_OPERATION.
 */
package netscape.WAI;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.SystemException;

public abstract class _WebApplicationServiceImplBase extends DynamicImplementation implements WebApplicationService {    // Constructor
    public _WebApplicationServiceImplBase() {
        super();
    }
    protected WebApplicationService _wrapper = null;
    public String[] _ids() { return __ids; }
    /**
     * The single repository id matched when the ORB checks this servant's type.
     */
    private static String __ids[] = {"IDL:netscape/WAI/WebApplicationService:1.0"};
    
    public void invoke(ServerRequest r) {
		WebApplicationService target = this;
		Object o = _methods.get(r.op_name());
		if (o == null) {
			throw new BAD_OPERATION(r.op_name());
		}
		switch (((Integer) o).intValue()) {
		case __getServiceInfo:
		{
			// The empty list still has to be given to params, because the DSI requires that before
			// result.
			r.params(_orb().create_list(0));
			String result = target.getServiceInfo();
			Any answer = _orb().create_any();
			answer.insert_string(result);
			r.result(answer);
			return;
		}
		default:
			// _methods holds only getServiceInfo, so this is reached only if the table and the
			// cases diverge.
			throw new MARSHAL();
		}
	}
    
    // Constructors
    protected _WebApplicationServiceImplBase(String s) { _name = s; }
    private String _name;
    public String _object_name() { return _name; }
    public WebApplicationService _this() { return this; }
    
    // Methods
    public abstract String getServiceInfo();

    public String toString() {
        try { return super.toString(); }
        catch (SystemException ex) { return "Unbound instance of " + "netscape.WAI.WebApplicationService"; }
    }

    //   Method indexes used by invoke to dispatch on the operation name.
    private final static int __getServiceInfo = 0;

    /**
     * One entry, "getServiceInfo" mapped to 0.
     */
    private static Dictionary _methods = new Hashtable();
    static {
        _methods.put("getServiceInfo", new Integer(__getServiceInfo));
    }
}
