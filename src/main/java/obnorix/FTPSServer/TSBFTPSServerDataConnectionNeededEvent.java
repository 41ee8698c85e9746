/*
 * Wraps a handler that takes a sender and returns a TSBFTPSConnectionStatus. It is built from a
 * TMethod, an object plus method name and types, or a Callback. Unlike the void handlers, invoke
 * casts and returns the value that invokeObjectFunc produces.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerDataConnectionNeededEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerDataConnectionNeededEvent()
    {
        super();
    }

    public TSBFTPSServerDataConnectionNeededEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerDataConnectionNeededEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * The class list names only the parameter type; the return type of the Callback method is not
     * part of this description.
     */
    public TSBFTPSServerDataConnectionNeededEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerDataConnectionNeededEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final TSBFTPSConnectionStatus invoke(TObject sender)
    {
        TSBFTPSConnectionStatus fcsDisconnected = TSBFTPSConnectionStatus.fcsDisconnected;
        // A null result passes the cast and is returned as null; a non-null result of any type
        // other than TSBFTPSConnectionStatus makes the cast throw ClassCastException.
        return (TSBFTPSConnectionStatus)invokeObjectFunc(new Object[]{sender
        });
    }

    public interface Callback
    {

    	public TSBFTPSConnectionStatus tsbftpsServerDataConnectionNeededEventCallback(TObject sender);
    }
}
