/*
 * Wraps a method pointer so that a progress handler can be stored and fired later. The handler
 * takes a sender, four long values and a boolean holder. It can be bound by target object, method
 * name and parameter classes, from an existing TMethod, or from a Callback implementation. invoke
 * boxes its arguments into an array and hands them to the inherited invokeObjectFunc.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

/**
 * Method pointer wrapper for the ZIP progress event.
 */
public final class TSBZipProgressEvent extends FpcBaseProcVarType
{
    public TSBZipProgressEvent() {}
    public TSBZipProgressEvent(Object aObject, String aMethodName, Class[] aProcTypeParams)
    {
        super(aObject, aMethodName, aProcTypeParams);
    }
    public TSBZipProgressEvent(TMethod aValue)
    {
        super(aValue);
    }
    /**
     * The class array lists long.class four times to match the primitive long parameters of the
     * callback, not the boxed Long type.
     */
    public TSBZipProgressEvent(Callback aCallback)
    {
        // build the method pointer for the callback and copy it into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback,"tsbZipProgressEventCallback", new Class[]{TObject.class, long.class, long.class, long.class, long.class, TSBBoolean.class});
        procVar.method.fpcDeepCopy(method);
    }
    public final void invoke(
        TObject sender,
        long opaque,
        long current,
        long total,
        long info,
        TSBBoolean cancel
    )
    {
        // The four long values are autoboxed to Long on entering the Object array; cancel stays a
        // reference to the caller's holder.
        invokeObjectFunc( new Object[]{ sender, opaque, current, total, info, cancel } );
        return;
    }

    public interface Callback
    {
        void tsbZipProgressEventCallback(
            TObject sender,
            long opaque,
            long current,
            long total,
            long info,
            TSBBoolean cancel
        );
    }
}
