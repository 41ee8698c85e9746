package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 Fires when the component has received and authorized a request message from the client.
 */
public final class TSBKMIPStartProcessEvent extends FpcBaseProcVarType 
{

    public TSBKMIPStartProcessEvent()
    {
        super();
    }

    public TSBKMIPStartProcessEvent(Object data, String methodName, Class ... params)
    {
        super(data, methodName, params);
    }
    
    public TSBKMIPStartProcessEvent(TMethod tm)
    {
        super(tm);
    }

    public TSBKMIPStartProcessEvent(final Callback callback) 
    {
        // Only Sender is bound here, so the class list holds a single entry that must match the
        // Callback signature.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmipStartProcessEventCallback", new Class[]{TObject.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    /**
     * This event carries no Accept holder, so the handler cannot return a decision through it.
     */
    public final void invoke(TObject Sender) 
    {
        this.<Void>invokeObjectFunc(Sender);
    }

    /**
     * This is the single method that the callback constructor binds by name.
     */
    public interface Callback {

        void tsbkmipStartProcessEventCallback(TObject Sender);
    }
}// TSBKMIPStartProcessEvent
