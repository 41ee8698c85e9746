/*
 * Wraps a handler called with a sender, a TSBString path holder and a TSBInteger status holder. It
 * can be built from a TMethod, from an object plus method name and types, or from a Callback.
 * invoke places the three arguments in an Object array and passes it to invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerDirectoryRequestEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerDirectoryRequestEvent()
    {
        super();
    }

    public TSBFTPSServerDirectoryRequestEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerDirectoryRequestEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * The class list uses the holder classes TSBString and TSBInteger, not String and int, and
     * must match the Callback parameters exactly.
     */
    public TSBFTPSServerDirectoryRequestEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerDirectoryRequestEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            obnorix.Base.TSBString.class, obnorix.Base.TSBInteger.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, obnorix.Base.TSBString path, obnorix.Base.TSBInteger status)
    {
        // path and status are stored in the array as references to their holder objects.
        invokeObjectFunc(new Object[]{sender, path, status
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerDirectoryRequestEventCallback(TObject sender, obnorix.Base.TSBString path, obnorix.Base.TSBInteger status);
    }
}
