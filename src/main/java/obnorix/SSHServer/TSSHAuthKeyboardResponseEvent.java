/*
 * Holds a call target taking a sender; Prompts, Responses and Echos as TElStringList values; Name
 * and Instruction as TSBString values; a TElBits; and a TSBBoolean. It fires the target through
 * invoke with all eight arguments in that order. Targets come from a TMethod, a named context
 * method, or a Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSSHAuthKeyboardResponseEvent extends FpcBaseProcVarType
{
    public TSSHAuthKeyboardResponseEvent()
    {
        super();
    }
    
    public TSSHAuthKeyboardResponseEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHAuthKeyboardResponseEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSSHAuthKeyboardResponseEvent(TSSHAuthKeyboardResponseEvent.Callback cb)
    {
        // With three TElStringList and two TSBString entries, several parameters share a type.
        // Position alone ties Prompts, Responses and Echos to their slots, so keep this array and
        // the Callback signature in the same order.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshAuthKeyboardResponseEventCallback", new Class[]
            {
                TObject.class, 
                TElStringList.class, 
                TElStringList.class, 
                TSBString.class, 
                TSBString.class, 
                TElStringList.class, 
                TElBits.class, 
                TSBBoolean.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    /**
     * invoke is void and discards whatever invokeObjectFunc returns.
     */
    public final void invoke(TObject Sender, obnorix.Base.TElStringList Prompts, obnorix.Base.TElStringList Responses, TSBString Name, TSBString Instruction, obnorix.Base.TElStringList Echos, obnorix.Base.TElBits ControlFlags, obnorix.Base.TSBBoolean Accept)
    {
        invokeObjectFunc(new Object[] {Sender, Prompts, Responses, Name, Instruction, Echos, ControlFlags, Accept});
    }
    
    public interface Callback 
    {
        void tsshAuthKeyboardResponseEventCallback(TObject Sender, obnorix.Base.TElStringList Prompts, obnorix.Base.TElStringList Responses, TSBString Name, TSBString Instruction, obnorix.Base.TElStringList Echos, obnorix.Base.TElBits ControlFlags, obnorix.Base.TSBBoolean Accept);
    }
}
