package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Wraps a before-sign handler taking the sender and an attributes object as a procedure variable.
 * invoke hands both objects to the inherited dispatcher in declared order.
 */
public final class TSBTSPBeforeSignEvent extends FpcBaseProcVarType {
    public interface Callback {
        void tsbtspBeforeSignEventCallback(TObject Sender, TObject AttrsToBeSigned);
    }

    public final void invoke(TObject Sender, TObject AttrsToBeSigned) {
        invokeObjectFunc(new Object[]{Sender, AttrsToBeSigned});
    }

    public TSBTSPBeforeSignEvent(Callback callback) {
        // Both parameters are declared as TObject, so this Class list must name TObject twice to
        // match the Callback method. The resolved method record is then copied into this object's
        // method.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbtspBeforeSignEventCallback",
                new Class[]{TObject.class, TObject.class});
        procVar.method.fpcDeepCopy(method);
    }

    public TSBTSPBeforeSignEvent(Object TObject, String subroutineName, Class<?>[] parameters) {
        super(TObject, subroutineName, parameters);
    }

    public TSBTSPBeforeSignEvent(TMethod method) {
        super(method);
    }

    public TSBTSPBeforeSignEvent() {
    }
}
