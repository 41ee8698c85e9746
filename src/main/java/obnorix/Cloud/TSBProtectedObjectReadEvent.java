/*
 * Bridges a Callback that receives a sender, a byte buffer, an offset and a count to the base
 * procedure-variable type. invoke boxes the offset and count as Integer in the Object array given
 * to invokeObjectFunc.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBProtectedObjectReadEvent extends FpcBaseProcVarType {
    public TSBProtectedObjectReadEvent() {}

    public TSBProtectedObjectReadEvent(Object inst, String proc, Class[] args) {
        super(inst, proc, args);
    }

    public TSBProtectedObjectReadEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbProtectedObjectReadEventCallback(TObject sender, byte[] Buffer, int BufOffset, int Count);
    }

    public TSBProtectedObjectReadEvent(
        Callback cb
    ) throws ClassNotFoundException {
        // The int.class entries name the primitive type, matching the Callback's int parameters
        // rather than Integer; "[B" is byte[].
        super(
            cb,
            "tsbProtectedObjectReadEventCallback",
            new Class[] { TObject.class, Class.forName("[B"), int.class, int.class  }
        );
    }

    public final void invoke(TObject sender, byte[] Buffer, int BufOffset, int Count) {
        invokeObjectFunc(new Object[] { sender, Buffer, BufOffset, Count });
    }

}
