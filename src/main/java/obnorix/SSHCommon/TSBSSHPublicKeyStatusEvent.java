/*
 * Holds a callback that gets a sender, an integer code, a reason string and a language string.
 * Build it from a Callback or a method binding, then call invoke to pass them on.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHPublicKeyStatusEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyStatusEvent()
    {
    }

    public TSBSSHPublicKeyStatusEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeyStatusEvent(TMethod m)
    {
        super(m);
    }

    public TSBSSHPublicKeyStatusEvent(TSBSSHPublicKeyStatusEvent.Callback meth)
    {
        // Reason and Language are both String.class, so their order must match Callback's
        // parameter order.
        TSBSSHPublicKeyStatusEvent proc = new TSBSSHPublicKeyStatusEvent(meth, "tsbsshPublicKeyStatusEventCallback", new Class[] {TObject.class, int.class, String.class, String.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, int Code, String Reason, String Language)
    {
        // Code is boxed with Integer.valueOf, and the two strings follow it unchanged.
        invokeObjectFunc(new Object[] {Sender, Integer.valueOf(Code), Reason, Language});
    }

    public static interface Callback
    {
        public void tsbsshPublicKeyStatusEventCallback(TObject Sender, int Code, String Reason, String Language);
    }
}
