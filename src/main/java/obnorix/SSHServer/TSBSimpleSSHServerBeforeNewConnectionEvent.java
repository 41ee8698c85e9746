/*
 * Holds a call target with the signature (TObject, String, int, TSBBoolean) and fires it through
 * invoke, which packs the four arguments into an Object array in declared order for
 * invokeObjectFunc. A target comes from a TMethod, from a context plus method name and types, or
 * from a Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleSSHServerBeforeNewConnectionEvent extends FpcBaseProcVarType
{
    public TSBSimpleSSHServerBeforeNewConnectionEvent()
    {
        super();
    }
    
    public TSBSimpleSSHServerBeforeNewConnectionEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSBSimpleSSHServerBeforeNewConnectionEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    /**
     * There is no explicit super call, so the no-argument superclass constructor runs first. The
     * name string and type array mirror the Callback method below, with int.class for the
     * primitive Port, so change them together.
     */
    public TSBSimpleSSHServerBeforeNewConnectionEvent(TSBSimpleSSHServerBeforeNewConnectionEvent.Callback cb)
    {
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsbSimpleSSHServerBeforeNewConnectionEventCallback", new Class[]
            {
                TObject.class, 
                String.class, 
                int.class, 
                TSBBoolean.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    public final void invoke(TObject Sender, String Address, int Port, obnorix.Base.TSBBoolean Accept)
    {
        invokeObjectFunc(new Object[] {Sender, Address, Port, Accept});
    }
    
    public interface Callback 
    {
        void tsbSimpleSSHServerBeforeNewConnectionEventCallback(TObject Sender, String Address, int Port, obnorix.Base.TSBBoolean Accept);
    }
}
