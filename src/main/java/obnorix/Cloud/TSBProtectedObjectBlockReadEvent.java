/*
 * Wraps a block-read handler that receives a sender, a file position, a buffer, a block count, a
 * block type and two holder objects, so it can be called as an event. It is bound by object,
 * method name and parameter classes, by a TMethod, or by a Callback. invoke passes all seven
 * arguments in order.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

public final class TSBProtectedObjectBlockReadEvent extends FpcBaseProcVarType
{
    public TSBProtectedObjectBlockReadEvent()
    {
        super();
    }

    public TSBProtectedObjectBlockReadEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBProtectedObjectBlockReadEvent(TMethod m)
    {
        super(m);
    }

    public final void invoke(TObject Sender,long FilePos,byte[] BlockBuffer,int BlockCount,int BlockType,TSBInteger BytesRead,TSBBoolean Handled)
    {
        // FilePos, BlockCount and BlockType are boxed copies. BlockBuffer, BytesRead and Handled
        // are the caller's own objects, so anything the handler changes in them remains after
        // invoke returns.
        invokeObjectFunc(new Object[] {Sender,FilePos,BlockBuffer,BlockCount,BlockType,BytesRead,Handled});
    }

    public interface Callback {
        void tsbProtectedObjectBlockReadEventCallback(TObject Sender,long FilePos,byte[] BlockBuffer,int BlockCount,int BlockType,TSBInteger BytesRead,TSBBoolean Handled);
    }


    public TSBProtectedObjectBlockReadEvent(Callback aFunction) throws ClassNotFoundException
    {
        // "[B" is the descriptor for byte[], and loading it with Class.forName is why the
        // constructor declares ClassNotFoundException.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbProtectedObjectBlockReadEventCallback", new Class[]{TObject.class,long.class, Class.forName("[B"),int.class,int.class,TSBInteger.class,TSBBoolean.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
