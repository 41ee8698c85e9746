/*
 * Holds a call target taking only a sender and a TSBBoolean, and fires it through invoke. Targets
 * come from a TMethod, a named context method, or a Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSSHBeforeOpenSessionEvent extends FpcBaseProcVarType
{
    public TSSHBeforeOpenSessionEvent()
    {
        super();
    }
    
    public TSSHBeforeOpenSessionEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHBeforeOpenSessionEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSSHBeforeOpenSessionEvent(TSSHBeforeOpenSessionEvent.Callback cb)
    {
        // The two-entry type array mirrors the Callback parameters (TObject, TSBBoolean) in order.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshBeforeOpenSessionEventCallback", new Class[]
            {
                TObject.class, 
                TSBBoolean.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    /**
     * invoke passes the two arguments unchanged as a two-element Object array, Sender first, and
     * returns nothing.
     */
    public final void invoke(TObject Sender, obnorix.Base.TSBBoolean Accept)
    {
        invokeObjectFunc(new Object[] {Sender, Accept});
    }
    
    public interface Callback 
    {
        void tsshBeforeOpenSessionEventCallback(TObject Sender, obnorix.Base.TSBBoolean Accept);
    }
}
