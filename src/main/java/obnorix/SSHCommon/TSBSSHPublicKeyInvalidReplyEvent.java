/*
 * Holds a callback whose only argument is the sender, fired through invoke with no other data
 * about the reply.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHPublicKeyInvalidReplyEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyInvalidReplyEvent()
    {
    }

    public TSBSSHPublicKeyInvalidReplyEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeyInvalidReplyEvent(TMethod m)
    {
        super(m);
    }

    public TSBSSHPublicKeyInvalidReplyEvent(TSBSSHPublicKeyInvalidReplyEvent.Callback meth)
    {
        // With a one-element class list, only a method taking a single TObject matches the name
        // given here.
        TSBSSHPublicKeyInvalidReplyEvent proc = new TSBSSHPublicKeyInvalidReplyEvent(meth, "tsbsshPublicKeyInvalidReplyEventCallback", new Class[] {TObject.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender)
    {
        // Wraps Sender alone in the argument array. The return value of invokeObjectFunc is
        // dropped.
        invokeObjectFunc(new Object[] {Sender});
    }

    public static interface Callback
    {
        public void tsbsshPublicKeyInvalidReplyEventCallback(TObject Sender);
    }
}
