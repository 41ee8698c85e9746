/*
 * Wraps a callback that receives a sender, a byte buffer and two int values. Build it from a
 * Callback or a method binding, then fire it with invoke, which returns nothing.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHPublicKeySendEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeySendEvent()
    {
    }

    public TSBSSHPublicKeySendEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeySendEvent(TMethod m)
    {
        super(m);
    }

    /**
     * Like the receive event, this constructor declares ClassNotFoundException only because of
     * Class.forName("[B"), which names byte[].
     */
    public TSBSSHPublicKeySendEvent(TSBSSHPublicKeySendEvent.Callback meth) throws ClassNotFoundException
    {
        TSBSSHPublicKeySendEvent proc = new TSBSSHPublicKeySendEvent(meth, "tsbsshPublicKeySendEventCallback", new Class[] {TObject.class, Class.forName("[B"), int.class, int.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, byte[] Buffer, int MaxSize, int out_ResultSize)
    {
        // Both ints are boxed with Integer.valueOf before they go into the argument array,
        // matching the two int.class entries.
        invokeObjectFunc(new Object[] {Sender, Buffer, Integer.valueOf(MaxSize), Integer.valueOf(out_ResultSize)});
    }

    public static interface Callback
    {
        public void tsbsshPublicKeySendEventCallback(TObject Sender, byte[] Buffer, int MaxSize, int out_ResultSize);
    }
}
