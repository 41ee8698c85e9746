/*
 * Holds a call target taking a sender, a user string, a TElSSHKey and a TSBBoolean, and fires it
 * through invoke in that order. Targets may be a TMethod, a named method on a context object, or a
 * Callback wrapped through a temporary procvar.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHKey;

public final class TSSHAuthPublicKeyEvent extends FpcBaseProcVarType
{
    public TSSHAuthPublicKeyEvent()
    {
        super();
    }
    
    public TSSHAuthPublicKeyEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHAuthPublicKeyEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSSHAuthPublicKeyEvent(TSSHAuthPublicKeyEvent.Callback cb)
    {
        // Every parameter here is an object type, so the type array holds no primitive classes. It
        // still has to list the classes in the Callback's parameter order.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshAuthPublicKeyEventCallback", new Class[]
            {
                TObject.class, 
                String.class, 
                TElSSHKey.class, 
                TSBBoolean.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    public final void invoke(TObject Sender, String User, obnorix.SSHCommon.TElSSHKey Key, obnorix.Base.TSBBoolean Accept)
    {
        invokeObjectFunc(new Object[] {Sender, User, Key, Accept});
    }
    
    public interface Callback 
    {
        void tsshAuthPublicKeyEventCallback(TObject Sender, String User, obnorix.SSHCommon.TElSSHKey Key, obnorix.Base.TSBBoolean Accept);
    }
}
