/*
 * Wraps a progress handler that gets a sender, the operation, two byte counts and a TSBBoolean, so
 * it can be held and called as an event. It is bound by object, method name and parameter classes,
 * by a TMethod, or by a Callback. invoke forwards all five values in order.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBDataStorageProgressEvent extends FpcBaseProcVarType
{
    public TSBDataStorageProgressEvent()
    {
        super();
    }

    public TSBDataStorageProgressEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBDataStorageProgressEvent(TMethod m)
    {
        super(m);
    }

    public final void invoke(TObject Sender,TSBDataStorageOperation Operation,long BytesProcessed,long TotalBytes,TSBBoolean CancelOperation)
    {
        // BytesProcessed and TotalBytes are boxed to Long in the array, while the class list in
        // the Callback constructor declares them as long. CancelOperation is the caller's own
        // object.
        invokeObjectFunc(new Object[] {Sender,Operation,BytesProcessed,TotalBytes,CancelOperation});
    }

    public interface Callback {
        void tsbDataStorageProgressEventCallback(TObject Sender,TSBDataStorageOperation Operation,long BytesProcessed,long TotalBytes,TSBBoolean CancelOperation);
    }


    public TSBDataStorageProgressEvent(Callback aFunction)
    {
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbDataStorageProgressEventCallback", new Class[]{TObject.class,TSBDataStorageOperation.class,long.class,long.class,TSBBoolean.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
