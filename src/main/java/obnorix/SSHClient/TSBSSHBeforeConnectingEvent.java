/*
 * Wraps a method reference for the event raised before the client connects, carrying the sender,
 * the client and its socket. The wrapper can be built from a target and method name, from a
 * TMethod, or from a Callback implementation.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElSocket;

public final class TSBSSHBeforeConnectingEvent extends FpcBaseProcVarType {
    public TSBSSHBeforeConnectingEvent() {}

    public TSBSSHBeforeConnectingEvent(Object target, String methodName, Class[] paramTypes) {
        super(target, methodName, paramTypes);
    }

    public TSBSSHBeforeConnectingEvent(TMethod method) {
        super(method);
    }

    /**
     * Names the interface method as a string with its parameter types, then deep-copies the
     * resulting reference into this object's method, so invoke reaches the callback.
     */
    public TSBSSHBeforeConnectingEvent(Callback callback) {
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback, "tsbsshBeforeConnectingEventCallback",
                new Class[]{TObject.class, TElSSHClient.class, TElSocket.class});
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, TElSSHClient client, TElSocket socket) {
        invokeObjectFunc(new Object[]{sender, client, socket});
    }

    public interface Callback {
        void tsbsshBeforeConnectingEventCallback(TObject sender, TElSSHClient client, TElSocket socket);
    }
}
