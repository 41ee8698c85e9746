/*
 * Wraps a handler asked to supply data. It receives a sender, a byte buffer with a start offset,
 * and a TSBInteger holder for the size. invoke passes the caller's own array and holder objects to
 * the handler, not copies.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBHTTPDynamicDataNeededEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbhttpDynamicDataNeededEventCallback(TObject Sender, byte Buffer[], int offset, obnorix.Base.TSBInteger Size);
    }

    public TSBHTTPDynamicDataNeededEvent()
    {
    }

    public TSBHTTPDynamicDataNeededEvent(Object sender, String implMethodName, Class instantiatedMethodType[])
    {
        super(sender, implMethodName, instantiatedMethodType);
    }

    public TSBHTTPDynamicDataNeededEvent(TMethod pm)
    {
        super(pm);
    }

    public TSBHTTPDynamicDataNeededEvent(Callback callback)
    {
        try
        {
            FpcBaseProcVarType pv = new FpcBaseProcVarType(callback, "tsbhttpDynamicDataNeededEventCallback",
                    new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class});
            pv.method.fpcDeepCopy(method);
        }
        catch (Throwable e)
        {
            // rethrow lets the caught Throwable leave unchanged, without wrapping it and without a
            // throws clause on this constructor.
            throw rethrow(e);
        }
    }

    public final void invoke(TObject Sender, byte Buffer[], int offset, obnorix.Base.TSBInteger Size)
    {
        invokeObjectFunc(new Object[]{Sender, Buffer, offset, Size});
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is unchecked, so the original exception propagates as it is. The declared
        // return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
