/*
 * Holds a call target with the signature (TObject, TElSocket, TSBBoolean) and fires it through
 * invoke. Targets may be a TMethod, a named method on a context object, or a Callback, which is
 * wrapped through a temporary procvar.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;

public final class TSSHAcceptEvent extends FpcBaseProcVarType
{
    public TSSHAcceptEvent()
    {
        super();
    }
    
    public TSSHAcceptEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHAcceptEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSSHAcceptEvent(TSSHAcceptEvent.Callback cb)
    {
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshAcceptEventCallback", new Class[]
            {
                TObject.class, 
                TElSocket.class, 
                TSBBoolean.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    /**
     * invoke is void and discards whatever invokeObjectFunc returns; the three arguments are
     * passed as given, in declared order.
     */
    public final void invoke(TObject Sender, obnorix.Base.TElSocket Socket, obnorix.Base.TSBBoolean Accept)
    {
        invokeObjectFunc(new Object[] {Sender, Socket, Accept});
    }
    
    public interface Callback 
    {
        void tsshAcceptEventCallback(TObject Sender, obnorix.Base.TElSocket Socket, obnorix.Base.TSBBoolean Accept);
    }
}
