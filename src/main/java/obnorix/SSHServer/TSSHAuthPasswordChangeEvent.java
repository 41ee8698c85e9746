/*
 * Holds a call target taking a sender, the strings User, OldPassword and NewPassword, and a
 * TSBBoolean, and fires it through invoke. The target may be set from a TMethod, from a context
 * object with method name and types, or from a Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSSHAuthPasswordChangeEvent extends FpcBaseProcVarType
{
    public TSSHAuthPasswordChangeEvent()
    {
        super();
    }
    
    public TSSHAuthPasswordChangeEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHAuthPasswordChangeEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSSHAuthPasswordChangeEvent(TSSHAuthPasswordChangeEvent.Callback cb)
    {
        // User, OldPassword and NewPassword are all String.class, so only their position ties each
        // one to the right Callback parameter. Reordering one side alone would not be caught by
        // type.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshAuthPasswordChangeEventCallback", new Class[]
            {
                TObject.class, 
                String.class, 
                String.class, 
                String.class, 
                TSBBoolean.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    public final void invoke(TObject Sender, String User, String OldPassword, String NewPassword, obnorix.Base.TSBBoolean Accept)
    {
        invokeObjectFunc(new Object[] {Sender, User, OldPassword, NewPassword, Accept});
    }
    
    public interface Callback 
    {
        void tsshAuthPasswordChangeEventCallback(TObject Sender, String User, String OldPassword, String NewPassword, obnorix.Base.TSBBoolean Accept);
    }
}
