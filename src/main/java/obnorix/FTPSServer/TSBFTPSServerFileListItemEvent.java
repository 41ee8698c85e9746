/*
 * Wraps a handler that receives a sender, a TElFTPSServerFileInfo object and a TSBInteger status
 * holder. It can be built from a TMethod, an object plus method name and types, or a Callback.
 * invoke packs the three values into an Object array for invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerFileListItemEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerFileListItemEvent()
    {
        super();
    }

    public TSBFTPSServerFileListItemEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerFileListItemEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * The name and the three-entry class list must match the Callback method below, or the method
     * built here will not match it.
     */
    public TSBFTPSServerFileListItemEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerFileListItemEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            TElFTPSServerFileInfo.class, obnorix.Base.TSBInteger.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, TElFTPSServerFileInfo info, obnorix.Base.TSBInteger status)
    {
        // The info object comes second in the array, between the sender and the status holder.
        invokeObjectFunc(new Object[]{sender, info, status
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerFileListItemEventCallback(TObject sender, TElFTPSServerFileInfo info, obnorix.Base.TSBInteger status);
    }
}
