/*
 * Holds a call target taking a sender, a TElSSHTunnelConnection and a TSBBoolean, and fires it
 * through invoke. Targets can be supplied as a TMethod, as a context object plus method name and
 * parameter types, or as a Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHBeforeOpenShellEvent extends FpcBaseProcVarType
{
    public TSSHBeforeOpenShellEvent()
    {
        super();
    }
    
    public TSSHBeforeOpenShellEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHBeforeOpenShellEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    /**
     * The no-argument superclass constructor runs implicitly before this body. The temporary
     * wrapper built from cb is a local, discarded after fpcDeepCopy runs on its method field.
     */
    public TSSHBeforeOpenShellEvent(TSSHBeforeOpenShellEvent.Callback cb)
    {
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshBeforeOpenShellEventCallback", new Class[]
            {
                TObject.class, 
                TElSSHTunnelConnection.class, 
                TSBBoolean.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    public final void invoke(TObject Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, obnorix.Base.TSBBoolean Accept)
    {
        invokeObjectFunc(new Object[] {Sender, Connection, Accept});
    }
    
    public interface Callback 
    {
        void tsshBeforeOpenShellEventCallback(TObject Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, obnorix.Base.TSBBoolean Accept);
    }
}
