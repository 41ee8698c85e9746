/*
 * Wraps a callback that receives a sender, one list of keys, one list of stores, and TSBInteger
 * and TSBString holders for an error code and message. Here ArrayList is the obnorix.Base type,
 * not java.util.ArrayList.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSSHPublicKeyListEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyListEvent()
    {
    }

    public TSBSSHPublicKeyListEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeyListEvent(TMethod m)
    {
        super(m);
    }

    public TSBSSHPublicKeyListEvent(TSBSSHPublicKeyListEvent.Callback meth)
    {
        // Both list entries name obnorix.Base.ArrayList. A Callback written against
        // java.util.ArrayList would not match this class list.
        TSBSSHPublicKeyListEvent proc = new TSBSSHPublicKeyListEvent(meth, "tsbsshPublicKeyListEventCallback", new Class[] {TObject.class, ArrayList.class, ArrayList.class, TSBInteger.class, TSBString.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, ArrayList Keys, ArrayList Stores, TSBInteger Error, TSBString Message)
    {
        // Keys and Stores go through as the caller's own list objects, so the callback fills the
        // caller's lists directly.
        invokeObjectFunc(new Object[] {Sender, Keys, Stores, Error, Message});
    }

    public static interface Callback
    {
        public void tsbsshPublicKeyListEventCallback(TObject Sender, ArrayList Keys, ArrayList Stores, TSBInteger Error, TSBString Message);
    }
}
