/*
 * Wraps a server accept handler taking a sender, a socket and an accept flag as a procedure
 * variable. A Callback is bound by method name and parameter types when the wrapper is built, and
 * invoke packs its three arguments into an Object array for the inherited dispatcher.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTCPServerAcceptEvent extends FpcBaseProcVarType {
    public interface Callback {
        void tsbtcpServerAcceptEventCallback(TObject Sender, TElSocket Socket, TSBBoolean Accept);
    }

    public final void invoke(TObject Sender, TElSocket Socket, TSBBoolean Accept) {
        invokeObjectFunc(new Object[]{Sender, Socket, Accept});
    }

    public TSBTCPServerAcceptEvent(Callback callback) {
        // A temporary wrapper looks up the Callback method using this name and Class list, which
        // must match the interface method in order. Its method record is then copied into this
        // object's inherited method.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbtcpServerAcceptEventCallback",
                new Class[]{TObject.class, TElSocket.class, TSBBoolean.class});
        procVar.method.fpcDeepCopy(method);
    }

    public TSBTCPServerAcceptEvent(Object TObject, String subroutineName, Class<?>[] parameters) {
        super(TObject, subroutineName, parameters);
    }

    public TSBTCPServerAcceptEvent(TMethod method) {
        super(method);
    }

    public TSBTCPServerAcceptEvent() {
    }
}
