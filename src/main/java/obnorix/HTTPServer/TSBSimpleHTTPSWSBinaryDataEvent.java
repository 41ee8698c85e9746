/*
 * Makes a binary-data handler into a procedure-variable object that takes a sender, a long
 * connection id, a byte array and a final-part flag. Unlike the other constructors here, the
 * Callback constructor wraps its work in a try block. A reflective class lookup can throw a
 * checked exception, and the private rethrow helper passes it on without a throws clause.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSimpleHTTPSWSBinaryDataEvent extends FpcBaseProcVarType
{
    public TSBSimpleHTTPSWSBinaryDataEvent()
    {
    }

    public TSBSimpleHTTPSWSBinaryDataEvent(Object owner, String methodName, Class[] args)
    {
        super(owner, methodName, args);
    }

    public TSBSimpleHTTPSWSBinaryDataEvent(TMethod copyFrom)
    {
        super(copyFrom);
    }

    /**
     * Class.forName("[B") names byte[] and declares the checked ClassNotFoundException, which is
     * why the body sits in a try.
     */
    public TSBSimpleHTTPSWSBinaryDataEvent(Callback callback)
    {
        try
        {
            // build a temporary procvar bound to the callback and deep-copy its method into this one
            FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbSimpleHTTPSWSBinaryDataEventCallback", new Class[] {TObject.class, long.class, java.lang.Class.forName("[B"), boolean.class});
            type.method.fpcDeepCopy(method);
        }
        catch(Throwable exc)
        {
            // Any Throwable from the lookup or binding leaves unchanged; writing it as throw lets
            // the compiler see this path ends.
            throw rethrow(exc);
        }
    }

    public interface Callback
    {
        void tsbSimpleHTTPSWSBinaryDataEventCallback(TObject sender, long connection, byte[] data, boolean isFinal);
    }

    /**
     * The byte array reference goes into the array as passed, and isFinal is autoboxed to Boolean.
     */
    public final void invoke(TObject sender, long connection, byte[] data, boolean isFinal)
    {
        invokeObjectFunc(new Object[] {sender, connection, data, isFinal});
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // unchanged and is never wrapped.
        throw (T) thrown;
    }
}
