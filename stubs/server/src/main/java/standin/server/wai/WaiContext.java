// Stand-in for the native web server's context object (absent): the
// HttpServerContext of the stand-in server, a DSI servant in the manner of
// the skeletons in netscape.WAI (the tree has no _HttpServerContextImplBase).
package standin.server.wai;

import java.util.Properties;

import netscape.WAI.HttpServerContext;
import netscape.WAI.HttpServerReturnType;
import netscape.WAI.HttpServerReturnTypeHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.TCKind;

public class WaiContext extends DynamicImplementation implements HttpServerContext
{
    static final String SOFTWARE = "Belrovio-Standin/1.0";
    private static String __ids[] = {"IDL:netscape/WAI/HttpServerContext:1.0"};

    private String name;
    private String host;
    private int port;
    private Properties settings;

    public WaiContext(String name, String host, int port, Properties settings)
    {
        this.name = name;
        this.host = host;
        this.port = port;
        this.settings = settings;
    }

    public String[] _ids() { return __ids; }

    public void invoke(ServerRequest r)
    {
        String op = r.operation();
        NVList params = _orb().create_list(0);
        Any answer = _orb().create_any();
        if (op.equals("getInfo")) {
            Any _name = _orb().create_any();
            _name.type(_orb().get_primitive_tc(TCKind.tk_string));
            params.add_value("name", _name, org.omg.CORBA.ARG_IN.value);
            Any _value = _orb().create_any();
            _value.type(_orb().get_primitive_tc(TCKind.tk_string));
            params.add_value("value", _value, org.omg.CORBA.ARG_OUT.value);
            r.arguments(params);
            StringHolder value = new StringHolder();
            HttpServerReturnTypeHelper.insert(answer, getInfo(_name.extract_string(), value));
            _value.insert_string(value.value);
        } else {
            r.arguments(params);
            if (op.equals("getName"))
                answer.insert_string(getName());
            else if (op.equals("getHost"))
                answer.insert_string(getHost());
            else if (op.equals("getPort"))
                answer.insert_long(getPort());
            else if (op.equals("getServerSoftware"))
                answer.insert_string(getServerSoftware());
            else if (op.equals("isSecure"))
                answer.insert_boolean(isSecure());
            else
                throw new BAD_OPERATION(op);
        }
        r.set_result(answer);
    }

    public String getName() { return name; }
    public String getHost() { return host; }
    public int getPort() { return port; }
    public String getServerSoftware() { return SOFTWARE; }
    /** The stand-in server speaks plain HTTP only. */
    public boolean isSecure() { return false; }

    /** A setting of the server, by name. */
    public HttpServerReturnType getInfo(String name, StringHolder value)
    {
        value.value = settings.getProperty(name, "");
        return settings.getProperty(name) == null ? HttpServerReturnType.Failure : HttpServerReturnType.Success;
    }
}
