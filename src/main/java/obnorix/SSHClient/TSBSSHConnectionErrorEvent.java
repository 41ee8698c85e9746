/*
 * Wraps a method reference for an error on a forwarded connection, which is invoked with the
 * sender, the connection and an integer error code. It can be built from a target method name, a
 * TMethod, or a Callback.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHConnectionErrorEvent extends FpcBaseProcVarType {
    public TSBSSHConnectionErrorEvent() {}

    public TSBSSHConnectionErrorEvent(Object target, String methodName, Class[] paramTypes) {
        super(target, methodName, paramTypes);
    }

    public TSBSSHConnectionErrorEvent(TMethod method) {
        super(method);
    }

    /**
     * The callback is bound by its method name string, so renaming
     * tsbsshConnectionErrorEventCallback breaks the binding only at runtime.
     */
    public TSBSSHConnectionErrorEvent(Callback callback) {
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback, "tsbsshConnectionErrorEventCallback",
                new Class[]{TObject.class, TElSSHForwardedConnection.class, int.class});
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, TElSSHForwardedConnection connection, int errorCode) {
        invokeObjectFunc(new Object[]{sender, connection, errorCode});
    }

    public interface Callback {
        void tsbsshConnectionErrorEventCallback(TObject sender, TElSSHForwardedConnection connection, int errorCode);
    }
}
