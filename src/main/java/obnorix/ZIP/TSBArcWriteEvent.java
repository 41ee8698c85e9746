/*
 * Wraps a handler that receives archive output, given as Buffer with a From offset and a Count, as
 * a procedure variable. The Callback constructor finds tsbArcWriteEventCallback by its signature
 * and copies the resulting method reference into this object. invoke packs the four arguments for
 * invokeObjectFunc.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBArcWriteEvent extends FpcBaseProcVarType
{
    static public interface Callback
    {
        void tsbArcWriteEventCallback(TObject Sender, byte[/*0..*/] Buffer, int From, int Count);
    }

    public TSBArcWriteEvent ()
    {
        super();
    }

    public TSBArcWriteEvent (Object instance, String methodName, Class[] parameterTypes)
    {
        super(instance, methodName, parameterTypes);
    }

    public TSBArcWriteEvent (TMethod instance)
    {
        super(instance);
    }

    public TSBArcWriteEvent (Callback instance) throws java.lang.ClassNotFoundException
    {
        super();
        // "[B" is the runtime name of byte[]; Class.forName can throw ClassNotFoundException,
        // which this constructor declares.
        FpcBaseProcVarType proc = new FpcBaseProcVarType(instance, "tsbArcWriteEventCallback", new Class[]{TObject.class,  Class.forName("[B"),  int.class,  int.class});
        proc.method.fpcDeepCopy(method);
    }

    final public void invoke (TObject Sender, byte[/*0..*/] Buffer, int From, int Count)
    {
        invokeObjectFunc(new Object[]{ Sender,  Buffer,  From,  Count});
    }
}
