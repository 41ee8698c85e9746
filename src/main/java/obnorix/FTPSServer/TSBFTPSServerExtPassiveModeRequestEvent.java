/*
 * Wraps a handler called with a sender, an address string, a TSBInteger port holder and a
 * TSBBoolean result holder. It can be built from a TMethod, an object with method name and types,
 * or a Callback. invoke forwards the four values in declared order through invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerExtPassiveModeRequestEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerExtPassiveModeRequestEvent()
    {
    	super();
    }

    public TSBFTPSServerExtPassiveModeRequestEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerExtPassiveModeRequestEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * Unlike the data-port handler, port here is a TSBInteger holder rather than a primitive int,
     * so the class list names TSBInteger.class.
     */
    public TSBFTPSServerExtPassiveModeRequestEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerExtPassiveModeRequestEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            String.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBBoolean.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String address, obnorix.Base.TSBInteger port, obnorix.Base.TSBBoolean result)
    {
        // The array holds the address string followed by the port and result holder references.
        invokeObjectFunc(new Object[]{sender, address, port, result
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerExtPassiveModeRequestEventCallback(TObject sender, String address, obnorix.Base.TSBInteger port, obnorix.Base.TSBBoolean result);
    }
}
