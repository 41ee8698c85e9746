/*
 * Event value for a handler called with a sender, a TSBDataStorageOperation and a TSBBoolean. A
 * handler is bound by object, method name and parameter classes, by a TMethod, or by a Callback
 * implementation. invoke passes the three arguments to it in declared order.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBDataStorageOperationStartEvent extends FpcBaseProcVarType
{
    public TSBDataStorageOperationStartEvent()
    {
        super();
    }

    public TSBDataStorageOperationStartEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBDataStorageOperationStartEvent(TMethod m)
    {
        super(m);
    }

    /**
     * Handled goes in as the caller's TSBBoolean object rather than a boolean copy, so the handler
     * and the caller see the same object.
     */
    public final void invoke(TObject Sender,TSBDataStorageOperation Operation,TSBBoolean Handled)
    {
        invokeObjectFunc(new Object[] {Sender,Operation,Handled});
    }

    public interface Callback {
        void tsbDataStorageOperationStartEventCallback(TObject Sender,TSBDataStorageOperation Operation,TSBBoolean Handled);
    }


    public TSBDataStorageOperationStartEvent(Callback aFunction)
    {
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbDataStorageOperationStartEventCallback", new Class[]{TObject.class,TSBDataStorageOperation.class,TSBBoolean.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
