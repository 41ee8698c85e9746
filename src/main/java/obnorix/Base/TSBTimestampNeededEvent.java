package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Wraps a timestamp-needed handler as a procedure variable. It receives the sender, a request
 * stream, a response stream and a TSBBoolean Processed holder. invoke forwards all four to the
 * inherited dispatcher in declared order.
 */
public final class TSBTimestampNeededEvent extends FpcBaseProcVarType {
    public interface Callback {
        void tsbTimestampNeededEventCallback(TObject Sender, TElStream Request, TElStream Response, TSBBoolean Processed);
    }

    public final void invoke(TObject Sender, TElStream Request, TElStream Response, TSBBoolean Processed) {
        invokeObjectFunc(new Object[]{Sender, Request, Response, Processed});
    }

    public TSBTimestampNeededEvent(Callback callback) {
        // Both stream parameters are TElStream, so the Class list repeats it to match the Callback
        // method by name and types. The found method record is copied into this object's inherited
        // method.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbTimestampNeededEventCallback",
                new Class[]{TObject.class, TElStream.class, TElStream.class, TSBBoolean.class});
        procVar.method.fpcDeepCopy(method);
    }

    public TSBTimestampNeededEvent(Object TObject, String subroutineName, Class<?>[] parameters) {
        super(TObject, subroutineName, parameters);
    }

    public TSBTimestampNeededEvent(TMethod method) {
        super(method);
    }

    public TSBTimestampNeededEvent() {
    }
}
