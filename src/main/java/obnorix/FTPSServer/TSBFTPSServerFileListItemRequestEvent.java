/*
 * Wraps a handler with the same parameters as the file-list-item handler: a sender, a
 * TElFTPSServerFileInfo object and a TSBInteger status holder. Instances come from a TMethod, an
 * object with method name and types, or a Callback, and invoke forwards the three values through
 * invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerFileListItemRequestEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerFileListItemRequestEvent()
    {
    	super();
    }

    public TSBFTPSServerFileListItemRequestEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerFileListItemRequestEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * The string must be this type's own Callback method name; reusing the file-list-item name
     * would describe a method the Callback interface does not declare.
     */
    public TSBFTPSServerFileListItemRequestEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerFileListItemRequestEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            TElFTPSServerFileInfo.class, obnorix.Base.TSBInteger.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, TElFTPSServerFileInfo info, obnorix.Base.TSBInteger status)
    {
        // The array order sender, info, status matches the class list passed in the Callback
        // constructor.
        invokeObjectFunc(new Object[]{sender, info, status
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerFileListItemRequestEventCallback(TObject sender, TElFTPSServerFileInfo info, obnorix.Base.TSBInteger status);
    }
}
