/*
 * Wraps a sender-only method reference for the event raised when forwarding ciphers are
 * negotiated. It can be built from a target method name, a TMethod, or a Callback.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHForwardingCiphersNegotiatedEvent extends FpcBaseProcVarType {
    public TSBSSHForwardingCiphersNegotiatedEvent() {}

    public TSBSSHForwardingCiphersNegotiatedEvent(Object target, String methodName, Class[] paramTypes) {
        super(target, methodName, paramTypes);
    }

    public TSBSSHForwardingCiphersNegotiatedEvent(TMethod method) {
        super(method);
    }

    /**
     * Binds the interface method by name and copies that reference into this object's own method
     * field.
     */
    public TSBSSHForwardingCiphersNegotiatedEvent(Callback callback) {
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback, "tsbsshForwardingCiphersNegotiatedEventCallback",
                new Class[]{TObject.class});
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender) {
        invokeObjectFunc(new Object[]{sender});
    }

    public interface Callback {
        void tsbsshForwardingCiphersNegotiatedEventCallback(TObject sender);
    }
}
