/*
 * Wraps a handler that supplies a TElStream for BZip2 compression and takes only the sender. The
 * Callback constructor binds its single-argument method. invoke casts whatever invokeObjectFunc
 * returns to TElStream, so a handler that returns some other type fails there with
 * ClassCastException.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public final  class TSBBZip2CompressionStreamNeededEvent extends FpcBaseProcVarType
{
    static public interface Callback
    {
        TElStream tsbbZip2CompressionStreamNeededEventCallback(TObject Sender);
    }

    public TSBBZip2CompressionStreamNeededEvent ()
    {
        super();
    }

    public TSBBZip2CompressionStreamNeededEvent (Object instance, String methodName, Class[] parameterTypes)
    {
        super(instance, methodName, parameterTypes);
    }

    public TSBBZip2CompressionStreamNeededEvent (TMethod instance)
    {
        super(instance);
    }

    public TSBBZip2CompressionStreamNeededEvent (Callback instance)
    {
        super();
        // The signature holds only TObject, matching the single Sender parameter of the Callback
        // method.
        FpcBaseProcVarType proc = new FpcBaseProcVarType(instance, "tsbbZip2CompressionStreamNeededEventCallback", new Class[]{TObject.class});
        proc.method.fpcDeepCopy(method);
    }

    final public TElStream invoke (TObject Sender)
    {
        return (TElStream) invokeObjectFunc(new Object[]{ Sender});
    }
}
