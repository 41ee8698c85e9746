/*
 * Wraps a callback that is given a byte buffer and a maximum size, and returns an int to the
 * caller of invoke. Through this, the caller hands the callback a buffer to work on and reads back
 * its integer answer.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHPublicKeyReceiveEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyReceiveEvent()
    {
    }

    public TSBSSHPublicKeyReceiveEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeyReceiveEvent(TMethod m)
    {
        super(m);
    }

    /**
     * Class.forName is what makes this constructor declare ClassNotFoundException, even though
     * "[B" is the JVM's name for byte[] and always resolves.
     */
    public TSBSSHPublicKeyReceiveEvent(TSBSSHPublicKeyReceiveEvent.Callback meth) throws ClassNotFoundException
    {
        TSBSSHPublicKeyReceiveEvent proc = new TSBSSHPublicKeyReceiveEvent(meth, "tsbsshPublicKeyReceiveEventCallback", new Class[] {TObject.class, Class.forName("[B"), int.class});
        proc.method.fpcDeepCopy(method);
    }

    public final int invoke(TObject Sender, byte[] Buffer, int MaxSize)
    {
        // The result is cast to Integer and then unboxed. A callback result that is null throws
        // NullPointerException here, and one that is not an Integer throws ClassCastException.
        return (Integer)invokeObjectFunc(new Object[] {Sender, Buffer, Integer.valueOf(MaxSize)});
    }

    public static interface Callback
    {
        public int tsbsshPublicKeyReceiveEventCallback(TObject Sender, byte[] Buffer, int MaxSize);
    }
}
