package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Wraps a header-loaded handler as a procedure variable. It receives the sender, the loaded
 * TElTarFileHeader and a file name. invoke packs the three arguments into an Object array for the
 * inherited dispatcher.
 */
public final class TSBTarFileHeaderLoadedEvent extends FpcBaseProcVarType {
    public interface Callback {
        void tsbTarFileHeaderLoadedEventCallback(TObject Sender, TElTarFileHeader Header, String FileName);
    }

    public final void invoke(TObject Sender, TElTarFileHeader Header, String FileName) {
        invokeObjectFunc(new Object[]{Sender, Header, FileName});
    }

    public TSBTarFileHeaderLoadedEvent(Callback callback) {
        // The Class list must match the Callback method's TObject, TElTarFileHeader, String
        // signature for the named lookup to find it. The resolved method record is then copied
        // into this instance's method.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbTarFileHeaderLoadedEventCallback",
                new Class[]{TObject.class, TElTarFileHeader.class, String.class});
        procVar.method.fpcDeepCopy(method);
    }

    public TSBTarFileHeaderLoadedEvent(Object TObject, String subroutineName, Class<?>[] parameters) {
        super(TObject, subroutineName, parameters);
    }

    public TSBTarFileHeaderLoadedEvent(TMethod method) {
        super(method);
    }

    public TSBTarFileHeaderLoadedEvent() {
    }
}
