/*
 * Holds a call target taking a sender, three strings (User, Host and ClientUser), a TElSSHKey and
 * a TSBBoolean, and fires it through invoke. Targets can be a TMethod, a context object with
 * method name and types, or a Callback implementation.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHKey;

public final class TSSHAuthHostbasedEvent extends FpcBaseProcVarType
{
    public TSSHAuthHostbasedEvent()
    {
        super();
    }
    
    public TSSHAuthHostbasedEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHAuthHostbasedEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSSHAuthHostbasedEvent(TSSHAuthHostbasedEvent.Callback cb)
    {
        // The three String.class entries in a row match User, Host and ClientUser by position
        // only. The Callback parameter order must not be reshuffled without editing this array to
        // match.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshAuthHostbasedEventCallback", new Class[]
            {
                TObject.class, 
                String.class, 
                String.class, 
                String.class, 
                TElSSHKey.class, 
                TSBBoolean.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    public final void invoke(TObject Sender, String User, String Host, String ClientUser, obnorix.SSHCommon.TElSSHKey Key, obnorix.Base.TSBBoolean Accept)
    {
        invokeObjectFunc(new Object[] {Sender, User, Host, ClientUser, Key, Accept});
    }
    
    public interface Callback 
    {
        void tsshAuthHostbasedEventCallback(TObject Sender, String User, String Host, String ClientUser, obnorix.SSHCommon.TElSSHKey Key, obnorix.Base.TSBBoolean Accept);
    }
}
