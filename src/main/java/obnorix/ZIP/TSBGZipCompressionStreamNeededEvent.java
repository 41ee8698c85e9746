/*
 * Wraps a handler that supplies a TElStream for GZip compression and takes only the sender. The
 * Callback constructor binds its single-argument method. invoke casts whatever invokeObjectFunc
 * returns to TElStream, so a handler that returns some other type fails there with
 * ClassCastException.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public final  class TSBGZipCompressionStreamNeededEvent extends FpcBaseProcVarType
{
    static public interface Callback
    {
        TElStream tsbgZipCompressionStreamNeededEventCallback(TObject Sender);
    }

    public TSBGZipCompressionStreamNeededEvent ()
    {
        super();
    }

    public TSBGZipCompressionStreamNeededEvent (Object instance, String methodName, Class[] parameterTypes)
    {
        super(instance, methodName, parameterTypes);
    }

    public TSBGZipCompressionStreamNeededEvent (TMethod instance)
    {
        super(instance);
    }

    public TSBGZipCompressionStreamNeededEvent (Callback instance)
    {
        super();
        // The signature holds only TObject, matching the single Sender parameter of the Callback
        // method.
        FpcBaseProcVarType proc = new FpcBaseProcVarType(instance, "tsbgZipCompressionStreamNeededEventCallback", new Class[]{TObject.class});
        proc.method.fpcDeepCopy(method);
    }

    final public TElStream invoke (TObject Sender)
    {
        return (TElStream) invokeObjectFunc(new Object[]{ Sender});
    }
}
