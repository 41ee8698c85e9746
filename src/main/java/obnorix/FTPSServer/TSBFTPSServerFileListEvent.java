/*
 * Wraps a handler called with a sender, a TSBString path holder and a TSBInteger status holder,
 * the same argument shape as the directory-request handler. It is built from a TMethod, an object
 * with method name and types, or a Callback, and invoke forwards the three values through
 * invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerFileListEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerFileListEvent()
    {
        super();
    }

    public TSBFTPSServerFileListEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerFileListEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * Only the method name differs from the directory-request wrapper; the holder class list must
     * still match this Callback exactly.
     */
    public TSBFTPSServerFileListEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerFileListEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            obnorix.Base.TSBString.class, obnorix.Base.TSBInteger.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, obnorix.Base.TSBString path, obnorix.Base.TSBInteger status)
    {
        // The arguments are placed in declared order: sender, path, status.
        invokeObjectFunc(new Object[]{sender, path, status
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerFileListEventCallback(TObject sender, obnorix.Base.TSBString path, obnorix.Base.TSBInteger status);
    }
}
