/*
 * Wraps a GZip progress handler as a procedure variable. The handler receives the bytes compressed
 * in the current block, the running total and a TSBBoolean RequestAbort. The Callback constructor
 * binds the method by name and parameter classes, and invoke packs the arguments for
 * invokeObjectFunc.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final  class TSBGZipProgressEvent extends FpcBaseProcVarType
{
    static public interface Callback
    {
        void tsbgZipProgressEventCallback(TObject Sender, long BytesCompressedInBlock, long TotalBytesCompressed, TSBBoolean RequestAbort);
    }

    public TSBGZipProgressEvent ()
    {
        super();
    }

    public TSBGZipProgressEvent (Object instance, String methodName, Class[] parameterTypes)
    {
        super(instance, methodName, parameterTypes);
    }

    public TSBGZipProgressEvent (TMethod instance)
    {
        super(instance);
    }

    public TSBGZipProgressEvent (Callback instance)
    {
        super();
        // long.class rather than Long.class makes the lookup match the primitive parameters, while
        // invoke autoboxes them into its Object array.
        FpcBaseProcVarType proc = new FpcBaseProcVarType(instance, "tsbgZipProgressEventCallback", new Class[]{TObject.class,  long.class,  long.class, TSBBoolean.class});
        proc.method.fpcDeepCopy(method);
    }

    final public void invoke (TObject Sender, long BytesCompressedInBlock, long TotalBytesCompressed, TSBBoolean RequestAbort)
    {
        invokeObjectFunc(new Object[]{ Sender,  BytesCompressedInBlock,  TotalBytesCompressed, RequestAbort});
    }
}
