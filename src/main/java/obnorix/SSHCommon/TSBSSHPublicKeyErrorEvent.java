/*
 * Wraps a callback that reports an integer error code and a message for a sender. Build it from a
 * Callback or a method binding, then call invoke to deliver each error.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHPublicKeyErrorEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyErrorEvent()
    {
    }

    public TSBSSHPublicKeyErrorEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeyErrorEvent(TMethod m)
    {
        super(m);
    }

    public TSBSSHPublicKeyErrorEvent(TSBSSHPublicKeyErrorEvent.Callback meth)
    {
        // int.class in the list means the target method must take a primitive int, as Callback's
        // does, and not an Integer.
        TSBSSHPublicKeyErrorEvent proc = new TSBSSHPublicKeyErrorEvent(meth, "tsbsshPublicKeyErrorEventCallback", new Class[] {TObject.class, int.class, String.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, int ErrorCode, String ErrorMessage)
    {
        // ErrorCode is boxed with Integer.valueOf so that it fits the Object array. It is unboxed
        // again to match the int parameter.
        invokeObjectFunc(new Object[] {Sender, Integer.valueOf(ErrorCode), ErrorMessage});
    }

    public static interface Callback
    {
        public void tsbsshPublicKeyErrorEventCallback(TObject Sender, int ErrorCode, String ErrorMessage);
    }
}
