/*
 * Holds a call target taking a sender, User and Password strings, and a
 * TSSHAuthPasswordEventParams, and fires it through invoke. Unlike sibling types here, no
 * TSBBoolean is passed; the Params object carries the public boolean fields Accept and
 * ForceChangePassword.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHAuthPasswordEvent extends FpcBaseProcVarType
{
    public TSSHAuthPasswordEvent()
    {
        super();
    }
    
    public TSSHAuthPasswordEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHAuthPasswordEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSSHAuthPasswordEvent(TSSHAuthPasswordEvent.Callback cb)
    {
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshAuthPasswordEventCallback", new Class[]
            {
                TObject.class, 
                String.class, 
                String.class, 
                TSSHAuthPasswordEventParams.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    /**
     * Params is placed in the Object array as is, last, matching the last entry of the type array
     * in the Callback constructor.
     */
    public final void invoke(TObject Sender, String User, String Password, obnorix.SSHServer.TSSHAuthPasswordEventParams Params)
    {
        invokeObjectFunc(new Object[] {Sender, User, Password, Params});
    }
    
    public interface Callback 
    {
        void tsshAuthPasswordEventCallback(TObject Sender, String User, String Password, obnorix.SSHServer.TSSHAuthPasswordEventParams Params);
    }
}
