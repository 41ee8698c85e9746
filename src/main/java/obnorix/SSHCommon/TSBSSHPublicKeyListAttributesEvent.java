/*
 * Fires a callback that is given a sender, a TElStringList of attribute names, a TElBits of
 * attribute values, and TSBInteger and TSBString holders for an error code and message. The
 * callback receives these objects themselves, so whatever it puts into them is visible to the
 * caller once invoke returns.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSSHPublicKeyListAttributesEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyListAttributesEvent()
    {
    }

    public TSBSSHPublicKeyListAttributesEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeyListAttributesEvent(TMethod m)
    {
        super(m);
    }

    public TSBSSHPublicKeyListAttributesEvent(TSBSSHPublicKeyListAttributesEvent.Callback meth)
    {
        // The five classes must line up with the Callback parameters in order. Reordering either
        // side breaks the match even when the name stays the same.
        TSBSSHPublicKeyListAttributesEvent proc = new TSBSSHPublicKeyListAttributesEvent(meth, "tsbsshPublicKeyListAttributesEventCallback", new Class[] {TObject.class, TElStringList.class, TElBits.class, TSBInteger.class, TSBString.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElStringList AttributeNames, TElBits AttributeValues, TSBInteger Error, TSBString Message)
    {
        // The lists and holders are passed as the caller's own objects, in the same order as the
        // class list.
        invokeObjectFunc(new Object[] {Sender, AttributeNames, AttributeValues, Error, Message});
    }

    public static interface Callback
    {
        public void tsbsshPublicKeyListAttributesEventCallback(TObject Sender, TElStringList AttributeNames, TElBits AttributeValues, TSBInteger Error, TSBString Message);
    }
}
