/*
 * Wraps a progress function that takes the operation, two byte counts, a user context object and a
 * TSBBoolean. It is bound by object, method name and parameter classes, by a TMethod, or by a
 * Callback. invoke hands the five values to the bound method unchanged, in that order.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBDataStorageProgressFunc extends FpcBaseProcVarType
{
    public TSBDataStorageProgressFunc()
    {
        super();
    }

    public TSBDataStorageProgressFunc(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBDataStorageProgressFunc(TMethod m)
    {
        super(m);
    }

    public final void invoke(TSBDataStorageOperation Operation,long Bytes,long TotalBytes,TObject UserContext,TSBBoolean Cancel)
    {
        // There is no sender argument: the operation comes first, and the caller's UserContext is
        // fourth, just before Cancel.
        invokeObjectFunc(new Object[] {Operation,Bytes,TotalBytes,UserContext,Cancel});
    }

    public interface Callback {
        void tsbDataStorageProgressFuncCallback(TSBDataStorageOperation Operation,long Bytes,long TotalBytes,TObject UserContext,TSBBoolean Cancel);
    }


    public TSBDataStorageProgressFunc(Callback aFunction)
    {
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbDataStorageProgressFuncCallback", new Class[]{TSBDataStorageOperation.class,long.class,long.class,TObject.class,TSBBoolean.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
