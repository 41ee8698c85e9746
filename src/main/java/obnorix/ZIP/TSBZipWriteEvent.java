/*
 * Wraps a method pointer so that a write handler can be stored and fired later. The handler takes
 * a sender, an archive algorithm object, a byte buffer and two ints. It can be bound by target
 * object, method name and parameter classes, from an existing TMethod, or from a Callback
 * implementation. invoke forwards its five arguments through the inherited invokeObjectFunc.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Method pointer wrapper for the ZIP write event.
 */
public final class TSBZipWriteEvent extends FpcBaseProcVarType
{
    public TSBZipWriteEvent() {}
    public TSBZipWriteEvent(Object aObject, String aMethodName, Class[] aProcTypeParams)
    {
        super(aObject, aMethodName, aProcTypeParams);
    }
    public TSBZipWriteEvent(TMethod aValue)
    {
        super(aValue);
    }
    /**
     * The byte[] parameter type is looked up by its JVM descriptor "[B" through Class.forName,
     * whose checked ClassNotFoundException this constructor passes on to its caller.
     */
    public TSBZipWriteEvent(Callback aCallback)
        throws ClassNotFoundException
    {
        // build the method pointer for the callback and copy it into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback,"tsbZipWriteEventCallback", new Class[]{TObject.class, TObject.class, Class.forName("[B"), int.class, int.class});
        procVar.method.fpcDeepCopy(method);
    }
    public final void invoke(
        TObject sender,
        TObject archiveAlgorithm,
        byte[] buffer,
        int actualSize,
        int bufferSize
    )
    {
        // buffer is passed as the caller's array, not a copy, and actualSize and bufferSize are
        // autoboxed to Integer.
        invokeObjectFunc( new Object[]{ sender, archiveAlgorithm, buffer, actualSize, bufferSize } );
        return;
    }

    public interface Callback
    {
        void tsbZipWriteEventCallback(
            TObject sender,
            TObject archiveAlgorithm,
            byte[] buffer,
            int actualSize,
            int bufferSize
        );
    }
}
