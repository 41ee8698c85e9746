/*
 * Holds and fires a callback that receives a sender, an SSH key, its attribute set, a copy flag,
 * and TSBInteger and TSBString holders for an error code and message. A wrapper is built from a
 * Callback or from one of the method-binding forms, and invoke then calls it.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSSHPublicKeyAddEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyAddEvent()
    {
    }

    public TSBSSHPublicKeyAddEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeyAddEvent(TMethod m)
    {
        super(m);
    }

    public TSBSSHPublicKeyAddEvent(TSBSSHPublicKeyAddEvent.Callback meth)
    {
        // Binds meth by building a temporary wrapper and copying its method record into this
        // instance's own record. The name and the six classes must equal the Callback method's
        // name and parameter types.
        TSBSSHPublicKeyAddEvent proc = new TSBSSHPublicKeyAddEvent(meth, "tsbsshPublicKeyAddEventCallback", new Class[] {TObject.class, TElSSHKey.class, TElSSHPublicKeyAttributes.class, boolean.class, TSBInteger.class, TSBString.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElSSHKey Key, TElSSHPublicKeyAttributes Attributes, boolean Copy, TSBInteger Error, TSBString Message)
    {
        // Copy is autoboxed to Boolean, and the array order must follow the class list above.
        invokeObjectFunc(new Object[] {Sender, Key, Attributes, Copy, Error, Message});
    }

    public static interface Callback
    {
        public void tsbsshPublicKeyAddEventCallback(TObject Sender, TElSSHKey Key, TElSSHPublicKeyAttributes Attributes, boolean Copy, TSBInteger Error, TSBString Message);
    }
}
