/*
 * Wraps a handler that receives a sender and a TElSftpFileInfo, and stores it so that invoke can
 * fire it later. The handler can be bound from an instance with a method name and parameter types,
 * from a TMethod, or from a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBSftpNameEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsbSftpNameEventCallback(TObject sender, TElSftpFileInfo fileInfo);
    }

    public TSBSftpNameEvent() {
    }

    public TSBSftpNameEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpNameEvent(TMethod data) {
        super(data);
    }

    public TSBSftpNameEvent(TSBSftpNameEvent.Callback callback) {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpNameEventCallback", new Class[] {TObject.class, TElSftpFileInfo.class });
        procVar.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElSftpFileInfo FileInfo) {
        invokeObjectFunc(new Object[]{Sender, FileInfo});
    }
}
