package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Wraps a server disconnect handler that takes only the sender as a procedure variable. invoke
 * forwards the sender to the inherited dispatcher in a one-element Object array.
 */
public final class TSBTCPServerDisconnectEvent extends FpcBaseProcVarType {
    public interface Callback {
        void tsbtcpServerDisconnectEventCallback(TObject Sender);
    }

    public final void invoke(TObject Sender) {
        invokeObjectFunc(new Object[]{Sender});
    }

    public TSBTCPServerDisconnectEvent(Callback callback) {
        // The temporary wrapper binds the Callback method by this name and its single TObject
        // parameter. Its method record is then copied into this object's own method, which invoke
        // dispatches through.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbtcpServerDisconnectEventCallback",
                new Class[]{TObject.class});
        procVar.method.fpcDeepCopy(method);
    }

    public TSBTCPServerDisconnectEvent(Object TObject, String subroutineName, Class<?>[] parameters) {
        super(TObject, subroutineName, parameters);
    }

    public TSBTCPServerDisconnectEvent(TMethod method) {
        super(method);
    }

    public TSBTCPServerDisconnectEvent() {
    }
}
