/*
 * Wraps a handler that receives a sender and a TElSftpFileAttributes value, and stores it so that
 * invoke can fire it later. The handler can be bound from an instance with a method name and
 * parameter types, from a TMethod, or from a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBSftpFileAttributesEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsbSftpFileAttributesEventCallback(TObject sender, TElSftpFileAttributes attributes);
    }

    public TSBSftpFileAttributesEvent() {
    }

    public TSBSftpFileAttributesEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpFileAttributesEvent(TMethod data) {
        super(data);
    }

    public TSBSftpFileAttributesEvent(TSBSftpFileAttributesEvent.Callback callback) {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpFileAttributesEventCallback", new Class[] {TObject.class, TElSftpFileAttributes.class });
        procVar.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElSftpFileAttributes Attributes) {
        invokeObjectFunc(new Object[]{Sender, Attributes});
    }
}
