/*
 * Wraps a handler that takes a sender and a TSBDataStorageOperation, so it can be stored and
 * called as an event. It is bound by object, method name and parameter classes, by a TMethod, or
 * by a Callback. invoke forwards both arguments in order and discards whatever the bound method
 * returns.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDataStorageOperationFinishEvent extends FpcBaseProcVarType
{
    public TSBDataStorageOperationFinishEvent()
    {
        super();
    }

    public TSBDataStorageOperationFinishEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBDataStorageOperationFinishEvent(TMethod m)
    {
        super(m);
    }

    public final void invoke(TObject Sender,TSBDataStorageOperation Operation)
    {
        invokeObjectFunc(new Object[] {Sender,Operation});
    }

    public interface Callback {
        void tsbDataStorageOperationFinishEventCallback(TObject Sender,TSBDataStorageOperation Operation);
    }


    public TSBDataStorageOperationFinishEvent(Callback aFunction)
    {
        // Every parameter class here is a plain literal, so unlike the array-typed events this
        // constructor needs no throws clause.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbDataStorageOperationFinishEventCallback", new Class[]{TObject.class,TSBDataStorageOperation.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
