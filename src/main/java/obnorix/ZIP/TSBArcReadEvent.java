/*
 * Wraps a handler that reads archive data as a procedure variable that can be stored and called
 * like a method pointer. A handler can come from a Callback, a TMethod, or an object with a method
 * name and parameter types. invoke packs its five arguments into an array for invokeObjectFunc.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBArcReadEvent extends FpcBaseProcVarType
{
    static public interface Callback
    {
        void tsbArcReadEventCallback(TObject Sender, byte[][/*0..*/] Buffer, int MaxSize, int[] ReadBytes, boolean[] EOF);
    }

    public TSBArcReadEvent ()
    {
        super();
    }

    public TSBArcReadEvent (Object instance, String methodName, Class[] parameterTypes)
    {
        super(instance, methodName, parameterTypes);
    }

    public TSBArcReadEvent (TMethod instance)
    {
        super(instance);
    }

    public TSBArcReadEvent (Callback instance) throws java.lang.ClassNotFoundException
    {
        super();
        // "[[B", "[I" and "[Z" are the runtime names of byte[][], int[] and boolean[], so the
        // lookup finds the Callback method by its exact signature.
        FpcBaseProcVarType proc = new FpcBaseProcVarType(instance, "tsbArcReadEventCallback", new Class[]{TObject.class,  Class.forName("[[B"),  int.class,  Class.forName("[I"), Class.forName("[Z")});
        proc.method.fpcDeepCopy(method);
    }

    final public void invoke (TObject Sender, byte[][/*0..*/] Buffer, int MaxSize, int[] ReadBytes, boolean[] EOF)
    {
        invokeObjectFunc(new Object[]{ Sender,  Buffer,  MaxSize,  ReadBytes, EOF});
    }
}
