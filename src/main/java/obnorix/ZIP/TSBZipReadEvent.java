/*
 * Wraps a method pointer so that a read handler can be stored and fired later. The handler takes a
 * sender, an archive algorithm object, a two-dimensional byte buffer array, two ints, an int array
 * of lengths and a boolean holder. It can be bound by target object, method name and parameter
 * classes, from an existing TMethod, or from a Callback implementation. invoke forwards all seven
 * arguments through the inherited invokeObjectFunc.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

/**
 * Method pointer wrapper for the ZIP read event.
 */
public final class TSBZipReadEvent extends FpcBaseProcVarType
{
    public TSBZipReadEvent() {}
    public TSBZipReadEvent(Object aObject, String aMethodName, Class[] aProcTypeParams)
    {
        super(aObject, aMethodName, aProcTypeParams);
    }
    public TSBZipReadEvent(TMethod aValue)
    {
        super(aValue);
    }
    /**
     * The array parameter types are named by their JVM descriptors, "[[B" for byte[][] and "[I"
     * for int[], and resolved through Class.forName. That call's checked ClassNotFoundException is
     * why this constructor declares the throws clause.
     */
    public TSBZipReadEvent(Callback aCallback)
        throws ClassNotFoundException
    {
        // build the method pointer for the callback and copy it into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback,"tsbZipReadEventCallback", new Class[]{TObject.class, TObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class});
        procVar.method.fpcDeepCopy(method);
    }
    public final void invoke(
        TObject sender,
        TObject archiveAlgorithm,
        byte[][] buffers,
        int buffersLength,
        int bufferSize,
        int[] bufferLengths,
        TSBBoolean cancel
    )
    {
        // buffers and bufferLengths enter the array as the caller's own arrays, not copies, while
        // buffersLength and bufferSize are autoboxed to Integer.
        invokeObjectFunc( new Object[]{ sender, archiveAlgorithm, buffers, buffersLength, bufferSize, bufferLengths, cancel } );
        return;
    }

    public interface Callback
    {
        void tsbZipReadEventCallback(
            TObject sender,
            TObject archiveAlgorithm,
            byte[][] buffers,
            int buffersLength,
            int bufferSize,
            int[] bufferLengths,
            TSBBoolean cancel
        );
    }
}
