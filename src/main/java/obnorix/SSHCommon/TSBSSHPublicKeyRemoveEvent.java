/*
 * Carries a callback that is given a sender, an SSH key, and TSBInteger and TSBString holders for
 * an error code and message. Because the holders are objects, values the callback sets in them
 * reach the caller.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSSHPublicKeyRemoveEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyRemoveEvent()
    {
    }

    public TSBSSHPublicKeyRemoveEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeyRemoveEvent(TMethod m)
    {
        super(m);
    }

    public TSBSSHPublicKeyRemoveEvent(TSBSSHPublicKeyRemoveEvent.Callback meth)
    {
        // The four classes here must equal the Callback parameter types in order for the named
        // method to be bound.
        TSBSSHPublicKeyRemoveEvent proc = new TSBSSHPublicKeyRemoveEvent(meth, "tsbsshPublicKeyRemoveEventCallback", new Class[] {TObject.class, TElSSHKey.class, TSBInteger.class, TSBString.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElSSHKey Key, TSBInteger Error, TSBString Message)
    {
        // Key, Error and Message are the caller's own objects, placed after Sender.
        invokeObjectFunc(new Object[] {Sender, Key, Error, Message});
    }

    public static interface Callback
    {
        public void tsbsshPublicKeyRemoveEventCallback(TObject Sender, TElSSHKey Key, TSBInteger Error, TSBString Message);
    }
}
