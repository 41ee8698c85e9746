/*
 * Carries a callback that receives a sender, an attribute name and a TSBBoolean holder for whether
 * that attribute is supported. Because the holder is an object, the callback can write its answer
 * there, where the caller sees it after invoke returns.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSSHPublicKeyAttrubuteSupportedEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyAttrubuteSupportedEvent()
    {
    }

    public TSBSSHPublicKeyAttrubuteSupportedEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeyAttrubuteSupportedEvent(TMethod m)
    {
        super(m);
    }

    public TSBSSHPublicKeyAttrubuteSupportedEvent(TSBSSHPublicKeyAttrubuteSupportedEvent.Callback meth)
    {
        // The name string must keep this exact spelling, since it has to equal the Callback
        // method's name for the binding to match.
        TSBSSHPublicKeyAttrubuteSupportedEvent proc = new TSBSSHPublicKeyAttrubuteSupportedEvent(meth, "tsbsshPublicKeyAttrubuteSupportedEventCallback", new Class[] {TObject.class, String.class, TSBBoolean.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String AttributeName, TSBBoolean Supported)
    {
        // Supported is passed as the same holder object, so nothing is copied in or out.
        invokeObjectFunc(new Object[] {Sender, AttributeName, Supported});
    }

    public static interface Callback
    {
        public void tsbsshPublicKeyAttrubuteSupportedEventCallback(TObject Sender, String AttributeName, TSBBoolean Supported);
    }
}
