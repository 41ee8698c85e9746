/*
 * Wraps a handler whose only argument is the sender object. It is built from a TMethod, a target
 * object with method name and types, or a Callback, and invoke passes the sender through
 * invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerDataConnectionCloseEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerDataConnectionCloseEvent()
    {
        super();
    }

    public TSBFTPSServerDataConnectionCloseEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerDataConnectionCloseEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * The one-entry class list mirrors the single TObject parameter of the Callback method, so
     * adding a parameter there means adding it here too.
     */
    public TSBFTPSServerDataConnectionCloseEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerDataConnectionCloseEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender)
    {
        // The sender is the only element of the array.
        invokeObjectFunc(new Object[]{sender
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerDataConnectionCloseEventCallback(TObject sender);
    }
}
