/*
 * Wraps a handler that receives a sender and a TElCustomSSHTunnel, and stores it so that invoke
 * can fire it later. The handler can be bound from an instance with a method name and parameter
 * types, from a TMethod, or from a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElCustomSSHTunnel;

public final  class TSBSftpSecondaryChannelEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsbSftpSecondaryChannelEventCallback(TObject sender, TElCustomSSHTunnel channel);
    }

    public TSBSftpSecondaryChannelEvent() {
    }

    public TSBSftpSecondaryChannelEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpSecondaryChannelEvent(TMethod data) {
        super(data);
    }

    public TSBSftpSecondaryChannelEvent(TSBSftpSecondaryChannelEvent.Callback callback) {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpSecondaryChannelEventCallback", new Class[] {TObject.class, TElCustomSSHTunnel.class });
        procVar.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElCustomSSHTunnel Channel) {
        // The arguments reach invokeObjectFunc in their declared order, and any result is
        // discarded.
        invokeObjectFunc(new Object[]{Sender, Channel});
    }
}
