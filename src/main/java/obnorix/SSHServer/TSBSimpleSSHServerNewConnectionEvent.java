/*
 * Holds a call target taking a TObject sender and a TElSimpleSSHServerSessionThread, and fires it
 * through invoke. The four constructors differ only in how the target is supplied: empty, by
 * context with name and parameter types, by TMethod, or by a Callback implementation.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSimpleSSHServerNewConnectionEvent extends FpcBaseProcVarType
{
    public TSBSimpleSSHServerNewConnectionEvent()
    {
        super();
    }
    
    public TSBSimpleSSHServerNewConnectionEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSBSimpleSSHServerNewConnectionEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSBSimpleSSHServerNewConnectionEvent(TSBSimpleSSHServerNewConnectionEvent.Callback cb)
    {
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsbSimpleSSHServerNewConnectionEventCallback", new Class[]
            {
                TObject.class, 
                TElSimpleSSHServerSessionThread.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    /**
     * Arguments go into the Object array in the same order as the type array in the Callback
     * constructor, with Sender first.
     */
    public final void invoke(TObject Sender, obnorix.SSHServer.TElSimpleSSHServerSessionThread ConnectionThread)
    {
        invokeObjectFunc(new Object[] {Sender, ConnectionThread});
    }
    
    public interface Callback 
    {
        void tsbSimpleSSHServerNewConnectionEventCallback(TObject Sender, obnorix.SSHServer.TElSimpleSSHServerSessionThread ConnectionThread);
    }
}
