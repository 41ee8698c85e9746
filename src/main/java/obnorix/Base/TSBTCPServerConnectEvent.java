package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Wraps a server connect handler taking a sender, a connection id and a socket as a procedure
 * variable. invoke passes the arguments, in declared order, to the inherited dispatcher.
 */
public final class TSBTCPServerConnectEvent extends FpcBaseProcVarType {
    public interface Callback {
        void tsbtcpServerConnectEventCallback(TObject Sender, long ConnectionId, TElSocket Socket);
    }

    public final void invoke(TObject Sender, long ConnectionId, TElSocket Socket) {
        // ConnectionId is autoboxed to Long here, and the Class list in the Callback constructor
        // names long.class for the same position.
        invokeObjectFunc(new Object[]{Sender, ConnectionId, Socket});
    }

    public TSBTCPServerConnectEvent(Callback callback) {
        // The name and Class list must match the Callback method exactly, because they are what
        // locates it. The resolved method record is then copied into this object's inherited
        // method.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbtcpServerConnectEventCallback",
                new Class[]{TObject.class, long.class, TElSocket.class});
        procVar.method.fpcDeepCopy(method);
    }

    public TSBTCPServerConnectEvent(Object TObject, String subroutineName, Class<?>[] parameters) {
        super(TObject, subroutineName, parameters);
    }

    public TSBTCPServerConnectEvent(TMethod method) {
        super(method);
    }

    public TSBTCPServerConnectEvent() {
    }
}
