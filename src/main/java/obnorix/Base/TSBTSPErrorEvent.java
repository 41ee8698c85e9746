package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Wraps an error handler as a procedure variable. It receives the sender, three int codes
 * (facility, severity and error code) and a message. invoke boxes the ints and forwards all five
 * values in declared order.
 */
public final class TSBTSPErrorEvent extends FpcBaseProcVarType {
    public interface Callback {
        void tsbtspErrorEventCallback(TObject Sender, int Facility, int Severity, int ErrorCode, String ErrorMessage);
    }

    public final void invoke(TObject Sender, int Facility, int Severity, int ErrorCode, String ErrorMessage) {
        invokeObjectFunc(new Object[]{Sender, Facility, Severity, ErrorCode, ErrorMessage});
    }

    public TSBTSPErrorEvent(Callback callback) {
        // The three int.class entries must line up with the Callback's three int parameters, or
        // the named method won't match. Its method record is then copied into this instance's
        // inherited method.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbtspErrorEventCallback",
                new Class[]{TObject.class, int.class, int.class, int.class, String.class});
        procVar.method.fpcDeepCopy(method);
    }

    public TSBTSPErrorEvent(Object TObject, String subroutineName, Class<?>[] parameters) {
        super(TObject, subroutineName, parameters);
    }

    public TSBTSPErrorEvent(TMethod method) {
        super(method);
    }

    public TSBTSPErrorEvent() {
    }
}
