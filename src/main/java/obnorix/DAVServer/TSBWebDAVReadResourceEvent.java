/*
 * Wraps a read-resource handler as an FpcBaseProcVarType so the holder can fire it through invoke.
 * The handler receives Sender, a byte buffer with its length, a TSBInteger offset and a TSBInteger
 * status. There are four constructors: empty, by method class with name and argument types, from a
 * TMethod, or from a Callback, which a lambda can implement.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final  class TSBWebDAVReadResourceEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVReadResourceEventCallback(TObject Sender, byte[] Buffer, int BufferLength, TSBInteger ResourceOffset, TSBInteger Status);
    }

    public TSBWebDAVReadResourceEvent() {
    }

    public TSBWebDAVReadResourceEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVReadResourceEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVReadResourceEvent(TSBWebDAVReadResourceEvent.Callback cb) {
        // The wrapper is local, so the fpcDeepCopy call against this instance's inherited method
        // field is the only step that ties cb to this object. byte[] is named through an empty
        // array's class, and int.class matches the primitive BufferLength.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVReadResourceEventCallback", new Class[] { TObject.class, new byte[0].getClass() ,int.class,  TSBInteger.class,  TSBInteger.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, byte[] Buffer, int BufferLength, TSBInteger ResourceOffset, TSBInteger Status)
    {
        // BufferLength is autoboxed to Integer, and the array order must match the Class list
        // given at construction.
        invokeObjectFunc(new Object[] {  Sender,  Buffer,  BufferLength,  ResourceOffset,  Status });
    }
}
