/*
 * Wraps a method reference for events about a single forwarded connection, passing the sender and
 * the connection. It can be built from a target method name, a TMethod, or a Callback.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHConnectionEvent extends FpcBaseProcVarType {
    public TSBSSHConnectionEvent() {}

    public TSBSSHConnectionEvent(Object target, String methodName, Class[] paramTypes) {
        super(target, methodName, paramTypes);
    }

    public TSBSSHConnectionEvent(TMethod method) {
        super(method);
    }

    /**
     * Binds the interface method by name and copies that reference into this object's own method
     * field.
     */
    public TSBSSHConnectionEvent(Callback callback) {
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback, "tsbsshConnectionEventCallback",
                new Class[]{TObject.class, TElSSHForwardedConnection.class});
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, TElSSHForwardedConnection connection) {
        invokeObjectFunc(new Object[]{sender, connection});
    }

    public interface Callback {
        void tsbsshConnectionEventCallback(TObject sender, TElSSHForwardedConnection connection);
    }
}
