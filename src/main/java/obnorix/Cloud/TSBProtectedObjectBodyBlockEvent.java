/*
 * Event wrapper for a handler that receives a sender, a block of bytes, the block's index and the
 * number of blocks. The handler is bound by object, method name and parameter classes, by a
 * TMethod, or by a Callback. invoke forwards the four values in order.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBProtectedObjectBodyBlockEvent extends FpcBaseProcVarType
{
    public TSBProtectedObjectBodyBlockEvent()
    {
        super();
    }

    public TSBProtectedObjectBodyBlockEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBProtectedObjectBodyBlockEvent(TMethod m)
    {
        super(m);
    }

    public final void invoke(TObject Sender,byte[] Data,int BlockIndex,int BlocksCount)
    {
        // Data is passed as a reference to the caller's array, while BlockIndex and BlocksCount
        // are boxed to Integer copies.
        invokeObjectFunc(new Object[] {Sender,Data,BlockIndex,BlocksCount});
    }

    public interface Callback {
        void tsbProtectedObjectBodyBlockEventCallback(TObject Sender,byte[] Data,int BlockIndex,int BlocksCount);
    }


    public TSBProtectedObjectBodyBlockEvent(Callback aFunction) throws ClassNotFoundException
    {
        // Looking up byte[] through the "[B" descriptor is what makes this constructor declare
        // ClassNotFoundException.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbProtectedObjectBodyBlockEventCallback", new Class[]{TObject.class, Class.forName("[B"),int.class,int.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
