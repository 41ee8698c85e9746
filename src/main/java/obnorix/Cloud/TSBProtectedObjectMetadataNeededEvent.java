/*
 * Wraps a handler that takes only a sender and returns a byte array, so it can be stored and
 * called as an event. It is bound by object, method name and parameter classes, by a TMethod, or
 * by a Callback. invoke returns the bound method's result.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBProtectedObjectMetadataNeededEvent extends FpcBaseProcVarType
{
    public TSBProtectedObjectMetadataNeededEvent()
    {
        super();
    }

    public TSBProtectedObjectMetadataNeededEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBProtectedObjectMetadataNeededEvent(TMethod m)
    {
        super(m);
    }

    public final byte[] invoke(TObject Sender)
    {
        // The result is cast to byte[]: null passes through, and any other type throws
        // ClassCastException.
        return (byte[])invokeObjectFunc(new Object[] {Sender});
    }

    public interface Callback {
        byte[] tsbProtectedObjectMetadataNeededEventCallback(TObject Sender);
    }


    public TSBProtectedObjectMetadataNeededEvent(Callback aFunction)
    {
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbProtectedObjectMetadataNeededEventCallback", new Class[]{TObject.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
