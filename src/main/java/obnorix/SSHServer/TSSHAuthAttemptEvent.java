/*
 * Holds a call target whose parameters are a sender, a user string, an int AuthenticationMethod
 * and a TSBBoolean, and fires it through invoke. The same target can be given as a TMethod, as a
 * context with method name and parameter types, or as a Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSSHAuthAttemptEvent extends FpcBaseProcVarType
{
    public TSSHAuthAttemptEvent()
    {
        super();
    }
    
    public TSSHAuthAttemptEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHAuthAttemptEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSSHAuthAttemptEvent(TSSHAuthAttemptEvent.Callback cb)
    {
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshAuthAttemptEventCallback", new Class[]
            {
                TObject.class, 
                String.class, 
                int.class, 
                TSBBoolean.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    public final void invoke(TObject Sender, String User, int AuthenticationMethod, obnorix.Base.TSBBoolean Accept)
    {
        // AuthenticationMethod is autoboxed to Integer when placed in the Object array, while the
        // Callback constructor declares it as int.class, the primitive type.
        invokeObjectFunc(new Object[] {Sender, User, AuthenticationMethod, Accept});
    }
    
    public interface Callback 
    {
        void tsshAuthAttemptEventCallback(TObject Sender, String User, int AuthenticationMethod, obnorix.Base.TSBBoolean Accept);
    }
}
