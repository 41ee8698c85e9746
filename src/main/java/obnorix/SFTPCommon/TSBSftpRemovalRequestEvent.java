/*
 * Wraps a handler that receives a sender and a file name and returns an int, and stores it so that
 * invoke can fire it later. The handler can be bound from an instance with a method name and
 * parameter types, from a TMethod, or from a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBSftpRemovalRequestEvent extends FpcBaseProcVarType {

    public interface Callback {
        int tsbSftpRemovalRequestEventCallback(TObject sender, String file);
    }

    public TSBSftpRemovalRequestEvent() {
    }

    public TSBSftpRemovalRequestEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpRemovalRequestEvent(TMethod data) {
        super(data);
    }

    public TSBSftpRemovalRequestEvent(TSBSftpRemovalRequestEvent.Callback callback) {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpRemovalRequestEventCallback", new Class[] {TObject.class, String.class });
        procVar.method.fpcDeepCopy(method);
    }

    public final int invoke(TObject Sender, String File) {
        // The int cast unboxes the handler's result, so a null result throws NullPointerException.
        return (int) invokeObjectFunc(new Object[]{Sender, File});
    }
}
