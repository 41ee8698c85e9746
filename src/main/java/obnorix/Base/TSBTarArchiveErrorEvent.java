package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Wraps an archive error handler as a procedure variable. It receives the sender, an int error
 * kind, a file name and a TSBBoolean Ignore holder. invoke forwards all four values to the
 * inherited dispatcher.
 */
public final class TSBTarArchiveErrorEvent extends FpcBaseProcVarType {
    public interface Callback {
        void tsbTarArchiveErrorEventCallback(TObject Sender, int ErrorKind, String FileName, TSBBoolean Ignore);
    }

    public final void invoke(TObject Sender, int ErrorKind, String FileName, TSBBoolean Ignore) {
        invokeObjectFunc(new Object[]{Sender, ErrorKind, FileName, Ignore});
    }

    public TSBTarArchiveErrorEvent(Callback callback) {
        // The method is matched by this name and the TObject, int, String, TSBBoolean parameter
        // list, in that order. The resulting method record is copied into this object's own method
        // field.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbTarArchiveErrorEventCallback",
                new Class[]{TObject.class, int.class, String.class, TSBBoolean.class});
        procVar.method.fpcDeepCopy(method);
    }

    public TSBTarArchiveErrorEvent(Object TObject, String subroutineName, Class<?>[] parameters) {
        super(TObject, subroutineName, parameters);
    }

    public TSBTarArchiveErrorEvent(TMethod method) {
        super(method);
    }

    public TSBTarArchiveErrorEvent() {
    }
}
