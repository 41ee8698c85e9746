/*
 * Wraps a handler that receives a sender, a long size and a TSBBoolean result holder. It is built
 * from a TMethod, an object plus method name and types, or a Callback, and invoke sends the three
 * values through invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerFileAllocateEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerFileAllocateEvent()
    {
    	super();
    }

    public TSBFTPSServerFileAllocateEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerFileAllocateEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * long.class must match the primitive long parameter of the Callback method; Long.class would
     * describe a different signature.
     */
    public TSBFTPSServerFileAllocateEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerFileAllocateEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            long.class, obnorix.Base.TSBBoolean.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, long size, obnorix.Base.TSBBoolean result)
    {
        // size is autoboxed to a Long when placed in the Object array.
        invokeObjectFunc(new Object[]{sender, size, result
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerFileAllocateEventCallback(TObject sender, long size, obnorix.Base.TSBBoolean result);
    }
}
