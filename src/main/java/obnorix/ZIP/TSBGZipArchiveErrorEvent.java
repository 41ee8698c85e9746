/*
 * Wraps a GZip archive error handler as a procedure variable; the handler receives an int kind, a
 * message and a TSBBoolean Handled. The Callback constructor looks up its method by name and
 * parameter classes and deep-copies the method reference into this instance. invoke passes the
 * four arguments through invokeObjectFunc.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final  class TSBGZipArchiveErrorEvent extends FpcBaseProcVarType
{
    static public interface Callback
    {
        void tsbgZipArchiveErrorEventCallback(TObject Sender, int Kind, String Message, TSBBoolean Handled);
    }

    public TSBGZipArchiveErrorEvent ()
    {
        super();
    }

    public TSBGZipArchiveErrorEvent (Object instance, String methodName, Class[] parameterTypes)
    {
        super(instance, methodName, parameterTypes);
    }

    public TSBGZipArchiveErrorEvent (TMethod instance)
    {
        super(instance);
    }

    public TSBGZipArchiveErrorEvent (Callback instance)
    {
        super();
        // Every parameter class here is a static literal, so unlike the read and write events this
        // constructor throws no checked exception.
        FpcBaseProcVarType proc = new FpcBaseProcVarType(instance, "tsbgZipArchiveErrorEventCallback", new Class[]{TObject.class,  int.class,  String.class, TSBBoolean.class});
        proc.method.fpcDeepCopy(method);
    }

    final public void invoke (TObject Sender, int Kind, String Message, TSBBoolean Handled)
    {
        invokeObjectFunc(new Object[]{ Sender,  Kind,  Message, Handled});
    }
}
