/*
 * Holds a callback that is handed a sender, an SSH key and that key's attribute set. Build it from
 * a Callback or a method binding, then fire it with invoke.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHPublicKeyPublicKeyEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyPublicKeyEvent()
    {
    }

    public TSBSSHPublicKeyPublicKeyEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeyPublicKeyEvent(TMethod m)
    {
        super(m);
    }

    public TSBSSHPublicKeyPublicKeyEvent(TSBSSHPublicKeyPublicKeyEvent.Callback meth)
    {
        // Copying the temporary's method record into this instance's record leaves this event
        // calling meth's tsbsshPublicKeyPublicKeyEventCallback.
        TSBSSHPublicKeyPublicKeyEvent proc = new TSBSSHPublicKeyPublicKeyEvent(meth, "tsbsshPublicKeyPublicKeyEventCallback", new Class[] {TObject.class, TElSSHKey.class, TElSSHPublicKeyAttributes.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElSSHKey Key, TElSSHPublicKeyAttributes Attributes)
    {
        // Key and Attributes are passed unchanged, after Sender, in the constructor's class order.
        invokeObjectFunc(new Object[] {Sender, Key, Attributes});
    }

    public static interface Callback
    {
        public void tsbsshPublicKeyPublicKeyEventCallback(TObject Sender, TElSSHKey Key, TElSSHPublicKeyAttributes Attributes);
    }
}
