/*
 * Holds a call target taking a sender, a TElSSHTunnelConnection, a Command string and a
 * TSBBoolean, and fires it through invoke. Targets can be a TMethod, a context object with method
 * name and types, or a Callback implementation.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHBeforeOpenCommandEvent extends FpcBaseProcVarType
{
    public TSSHBeforeOpenCommandEvent()
    {
        super();
    }
    
    public TSSHBeforeOpenCommandEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHBeforeOpenCommandEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSSHBeforeOpenCommandEvent(TSSHBeforeOpenCommandEvent.Callback cb)
    {
        // Builds a throwaway procvar over cb, keyed by the Callback method name and its four
        // parameter types, then uses fpcDeepCopy on its method field. The wrapper is a local and
        // is not kept.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshBeforeOpenCommandEventCallback", new Class[]
            {
                TObject.class, 
                TElSSHTunnelConnection.class, 
                String.class, 
                TSBBoolean.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    public final void invoke(TObject Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, String Command, obnorix.Base.TSBBoolean Accept)
    {
        invokeObjectFunc(new Object[] {Sender, Connection, Command, Accept});
    }
    
    public interface Callback 
    {
        void tsshBeforeOpenCommandEventCallback(TObject Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, String Command, obnorix.Base.TSBBoolean Accept);
    }
}
