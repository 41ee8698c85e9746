/*
 * Wraps a handler that receives a sender, an address string, an int port and a TSBBoolean result
 * holder. It is built from a TMethod, an object with method name and types, or a Callback, and
 * invoke forwards the four values in order through invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerDataPortChangeEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerDataPortChangeEvent()
    {
    	super();
    }

    public TSBFTPSServerDataPortChangeEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerDataPortChangeEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * int.class in the list must stay in step with the primitive int port in the Callback
     * signature; a wrapper type there would need Integer.class instead.
     */
    public TSBFTPSServerDataPortChangeEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerDataPortChangeEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            String.class, int.class, obnorix.Base.TSBBoolean.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String address, int port, obnorix.Base.TSBBoolean result)
    {
        // port is boxed to an Integer in the array, while result is placed in it as a TSBBoolean
        // reference.
        invokeObjectFunc(new Object[]{sender, address, port, result
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerDataPortChangeEventCallback(TObject sender, String address, int port, obnorix.Base.TSBBoolean result);
    }
}
