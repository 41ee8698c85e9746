/*
 * Wraps a handler that receives a sender, a TElCustomSSHTunnel and an int code, and stores it so
 * that invoke can fire it later. The handler can be bound from an instance with a method name and
 * parameter types, from a TMethod, or from a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElCustomSSHTunnel;

public final  class TSBSftpSecondaryChannelErrorEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsbSftpSecondaryChannelErrorEventCallback(TObject sender, TElCustomSSHTunnel channel, int code);
    }

    public TSBSftpSecondaryChannelErrorEvent() {
    }

    public TSBSftpSecondaryChannelErrorEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpSecondaryChannelErrorEvent(TMethod data) {
        super(data);
    }

    public TSBSftpSecondaryChannelErrorEvent(TSBSftpSecondaryChannelErrorEvent.Callback callback) {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpSecondaryChannelErrorEventCallback", new Class[] {TObject.class, TElCustomSSHTunnel.class, Integer.TYPE});
        procVar.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElCustomSSHTunnel Channel, int Code) {
        // Code is autoboxed into the Object array, and any result is discarded.
        invokeObjectFunc(new Object[]{Sender, Channel, Code});
    }
}
