/*
 * Holds a call target taking a sender, a Host string with an int Port, an OriginHost string with
 * an int OriginPort, and a TSBBoolean, and fires it through invoke. Targets come from a TMethod, a
 * named context method, or a Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSSHBeforeOpenClientForwardingEvent extends FpcBaseProcVarType
{
    public TSSHBeforeOpenClientForwardingEvent()
    {
        super();
    }
    
    public TSSHBeforeOpenClientForwardingEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHBeforeOpenClientForwardingEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSSHBeforeOpenClientForwardingEvent(TSSHBeforeOpenClientForwardingEvent.Callback cb)
    {
        // The pair String, int appears twice, so Host/Port and OriginHost/OriginPort are told
        // apart only by position. This array and the Callback signature must keep the same order.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshBeforeOpenClientForwardingEventCallback", new Class[]
            {
                TObject.class, 
                String.class, 
                int.class, 
                String.class, 
                int.class, 
                TSBBoolean.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    public final void invoke(TObject Sender, String Host, int Port, String OriginHost, int OriginPort, obnorix.Base.TSBBoolean Accept)
    {
        // Both ports are autoboxed to Integer inside the Object array.
        invokeObjectFunc(new Object[] {Sender, Host, Port, OriginHost, OriginPort, Accept});
    }
    
    public interface Callback 
    {
        void tsshBeforeOpenClientForwardingEventCallback(TObject Sender, String Host, int Port, String OriginHost, int OriginPort, obnorix.Base.TSBBoolean Accept);
    }
}
