/*
 * Wraps a handler that takes a sender object, a mail address and a TSBBoolean named decrypt. The
 * handler can come from a Callback object, a named method of any object or an existing TMethod,
 * and invoke forwards the three arguments to whichever was bound.
 */
package obnorix.PGPMIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.MIME.TElMailAddress;

public final class TSBPGPKeyNotFoundEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbpgpKeyNotFoundEventCallback(TObject sender, TElMailAddress address, TSBBoolean decrypt);
    }

    public TSBPGPKeyNotFoundEvent()
    {
        super();
    }

    public TSBPGPKeyNotFoundEvent(Object obj, String methodName, Class[] args)
    {
        super(obj, methodName, args);
    }

    public TSBPGPKeyNotFoundEvent(Callback cb)
    {
        // Wrap the callback and copy the resulting method reference into this event
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb, "tsbpgpKeyNotFoundEventCallback", new Class[] { TObject.class, TElMailAddress.class, TSBBoolean.class });
        wrapper.method.fpcDeepCopy(method);
    }

    public TSBPGPKeyNotFoundEvent(TMethod aHandler)
    {
        super(aHandler);
    }

    public final void invoke(TObject sender, TElMailAddress address, TSBBoolean decrypt)
    {
        // Arguments are packed in the same order as the Class array given in the Callback
        // constructor, which the method lookup has to match.
        invokeObjectFunc(new Object[] {sender, address, decrypt});
    }

}
