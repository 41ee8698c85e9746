package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Wraps a handler for exceptions raised inside the server as a procedure variable. The handler
 * receives the sender and the Exception object, and invoke forwards both to the inherited
 * dispatcher.
 */
public final class TSBTCPServerInternalExceptionEvent extends FpcBaseProcVarType {
    public interface Callback {
        void tsbtcpServerInternalExceptionEventCallback(TObject Sender, Exception E);
    }

    public final void invoke(TObject Sender, Exception E) {
        invokeObjectFunc(new Object[]{Sender, E});
    }

    public TSBTCPServerInternalExceptionEvent(Callback callback) {
        // Name and Class list must match the Callback method, including Exception as the declared
        // type of the second parameter. The method record built here is copied into this
        // instance's inherited method.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbtcpServerInternalExceptionEventCallback",
                new Class[]{TObject.class, Exception.class});
        procVar.method.fpcDeepCopy(method);
    }

    public TSBTCPServerInternalExceptionEvent(Object TObject, String subroutineName, Class<?>[] parameters) {
        super(TObject, subroutineName, parameters);
    }

    public TSBTCPServerInternalExceptionEvent(TMethod method) {
        super(method);
    }

    public TSBTCPServerInternalExceptionEvent() {
    }
}
