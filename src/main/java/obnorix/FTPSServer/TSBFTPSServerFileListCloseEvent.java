/*
 * Wraps a handler that receives a sender and a TSBInteger status holder. It is built from a
 * TMethod, an object plus method name and types, or a Callback, and invoke passes both values to
 * the inherited invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerFileListCloseEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerFileListCloseEvent()
    {
    	super();
    }

    public TSBFTPSServerFileListCloseEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerFileListCloseEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * The class list pairs TObject with the TSBInteger holder type; it must stay identical to the
     * Callback method's parameters.
     */
    public TSBFTPSServerFileListCloseEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerFileListCloseEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, obnorix.Base.TSBInteger.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, obnorix.Base.TSBInteger status)
    {
        // status goes into the array as a reference to the holder, not as an int.
        invokeObjectFunc(new Object[]{sender, status
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerFileListCloseEventCallback(TObject sender, obnorix.Base.TSBInteger status);
    }
}
