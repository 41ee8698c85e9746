package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Wraps a handler told that listening has stopped as a procedure variable. Its arguments are the
 * sender, the address and the port, the same shape as the listening-started event. invoke forwards
 * them as a boxed Object array.
 */
public final class TSBTCPServerListeningStoppedEvent extends FpcBaseProcVarType {
    public interface Callback {
        void tsbtcpServerListeningStoppedEventCallback(TObject Sender, String ListeningAddress, int ListeningPort);
    }

    public final void invoke(TObject Sender, String ListeningAddress, int ListeningPort) {
        invokeObjectFunc(new Object[]{Sender, ListeningAddress, ListeningPort});
    }

    public TSBTCPServerListeningStoppedEvent(Callback callback) {
        // The Callback method is found by this name and the TObject, String, int parameter list.
        // Its resolved method record is then copied into this instance's own method field.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbtcpServerListeningStoppedEventCallback",
                new Class[]{TObject.class, String.class, int.class});
        procVar.method.fpcDeepCopy(method);
    }

    public TSBTCPServerListeningStoppedEvent(Object TObject, String subroutineName, Class<?>[] parameters) {
        super(TObject, subroutineName, parameters);
    }

    public TSBTCPServerListeningStoppedEvent(TMethod method) {
        super(method);
    }

    public TSBTCPServerListeningStoppedEvent() {
    }
}
