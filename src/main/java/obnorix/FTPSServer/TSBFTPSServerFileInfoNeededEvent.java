/*
 * Wraps a handler given a sender, a path string, a TElFTPSServerFileInfo object and a TSBInteger
 * status holder. It is built from a TMethod, an object with method name and types, or a Callback.
 * invoke forwards all four values, in order, to invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerFileInfoNeededEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerFileInfoNeededEvent()
    {
        super();
    }

    public TSBFTPSServerFileInfoNeededEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerFileInfoNeededEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * The four-entry class list mirrors the Callback parameters, including the
     * TElFTPSServerFileInfo type from this same package.
     */
    public TSBFTPSServerFileInfoNeededEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerFileInfoNeededEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            String.class, TElFTPSServerFileInfo.class, obnorix.Base.TSBInteger.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String path, TElFTPSServerFileInfo info, obnorix.Base.TSBInteger status)
    {
        // The array order sender, path, info, status must match the class list above.
        invokeObjectFunc(new Object[]{sender, path, info, status
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerFileInfoNeededEventCallback(TObject sender, String path, TElFTPSServerFileInfo info, obnorix.Base.TSBInteger status);
    }
}
