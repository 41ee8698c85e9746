/*
 * Wraps a handler that receives a sender and a TElSftpStatVFSReply, and stores it so that invoke
 * can fire it later. The handler can be bound from an instance with a method name and parameter
 * types, from a TMethod, or from a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBSftpStatvfsEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsbSftpStatvfsEventCallback(TObject sender, TElSftpStatVFSReply reply);
    }

    public TSBSftpStatvfsEvent() {
    }

    public TSBSftpStatvfsEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpStatvfsEvent(TMethod data) {
        super(data);
    }

    public TSBSftpStatvfsEvent(TSBSftpStatvfsEvent.Callback callback) {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpStatvfsEventCallback", new Class[] {TObject.class, TElSftpStatVFSReply.class });
        procVar.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElSftpStatVFSReply Reply) {
        // Any result of the handler is discarded.
        invokeObjectFunc(new Object[]{Sender, Reply});
    }
}
