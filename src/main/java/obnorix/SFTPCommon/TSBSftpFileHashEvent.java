/*
 * Wraps a handler that receives a sender, a TElSftpCheckFileReply and a TSBBoolean, and stores it
 * so that invoke can fire it later. The handler can be bound from an instance with a method name
 * and parameter types, from a TMethod, or from a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final  class TSBSftpFileHashEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsbSftpFileHashEventCallback(TObject sender, TElSftpCheckFileReply reply, TSBBoolean valid);
    }

    public TSBSftpFileHashEvent() {
    }

    public TSBSftpFileHashEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpFileHashEvent(TMethod data) {
        super(data);
    }

    public TSBSftpFileHashEvent(TSBSftpFileHashEvent.Callback callback) {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpFileHashEventCallback", new Class[] {TObject.class, TElSftpCheckFileReply.class, TSBBoolean.class });
        procVar.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElSftpCheckFileReply Reply, TSBBoolean Valid) {
        // The arguments reach invokeObjectFunc in their declared order, and any result is
        // discarded.
        invokeObjectFunc(new Object[]{Sender, Reply, Valid});
    }
}
