/*
 * Holds a call target taking a sender, a user string, two TElStringList values (Prompts and
 * Echos), two TSBString values (Name and Instruction) and a TElBits, and fires it through invoke.
 * Targets come from a TMethod, a named context method, or a Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

public final class TSSHAuthKeyboardEvent extends FpcBaseProcVarType
{
    public TSSHAuthKeyboardEvent()
    {
        super();
    }
    
    public TSSHAuthKeyboardEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHAuthKeyboardEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TSSHAuthKeyboardEvent(TSSHAuthKeyboardEvent.Callback cb)
    {
        // The type array follows the Callback parameter order, with Prompts and Echos separated by
        // the two TSBString entries. Both lists share a class, so swapping them would go unnoticed
        // by type.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshAuthKeyboardEventCallback", new Class[]
            {
                TObject.class, 
                String.class, 
                TElStringList.class, 
                TSBString.class, 
                TSBString.class, 
                TElStringList.class, 
                TElBits.class, 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    /**
     * All seven arguments go into the Object array unchanged, in declared order.
     */
    public final void invoke(TObject Sender, String User, obnorix.Base.TElStringList Prompts, TSBString Name, TSBString Instruction, obnorix.Base.TElStringList Echos, obnorix.Base.TElBits ControlFlags)
    {
        invokeObjectFunc(new Object[] {Sender, User, Prompts, Name, Instruction, Echos, ControlFlags});
    }
    
    public interface Callback 
    {
        void tsshAuthKeyboardEventCallback(TObject Sender, String User, obnorix.Base.TElStringList Prompts, TSBString Name, TSBString Instruction, obnorix.Base.TElStringList Echos, obnorix.Base.TElBits ControlFlags);
    }
}
