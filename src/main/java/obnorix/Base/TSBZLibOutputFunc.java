package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBZLibOutputFunc extends FpcBaseProcVarType {
    public interface Callback {
        boolean tsbzLibOutputFuncCallback(byte[] PacketData, int PacketSize, TObject Context);
    }

    public final boolean invoke(byte[] PacketData, int PacketSize, TObject Context) {
        // The dispatcher's result is cast to Boolean and unboxed, so a null result throws
        // NullPointerException.
        return (Boolean) invokeObjectFunc(new Object[]{PacketData, PacketSize, Context});
    }

    public TSBZLibOutputFunc(Callback callback) throws ClassNotFoundException {
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbzLibOutputFuncCallback",
                new Class[]{Class.forName("[B"), int.class, TObject.class});
        procVar.method.fpcDeepCopy(method);
    }

    public TSBZLibOutputFunc(Object TObject, String subroutineName, Class<?>[] parameters) {
        super(TObject, subroutineName, parameters);
    }

    public TSBZLibOutputFunc(TMethod method) {
        super(method);
    }

    public TSBZLibOutputFunc() {
    }
}
