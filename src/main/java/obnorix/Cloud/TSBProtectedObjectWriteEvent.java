/*
 * Bridges a Callback that receives a sender, a byte buffer, an offset and a count to the base
 * procedure-variable type. The constructor registers the method name and parameter types, and
 * invoke wraps the four arguments in an Object array for invokeObjectFunc.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBProtectedObjectWriteEvent extends FpcBaseProcVarType {
    public TSBProtectedObjectWriteEvent() {}

    public TSBProtectedObjectWriteEvent(Object inst, String proc, Class[] args) {
        super(inst, proc, args);
    }

    public TSBProtectedObjectWriteEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbProtectedObjectWriteEventCallback(TObject sender, byte[] Buffer, int BufOffset, int Count);
    }

    public TSBProtectedObjectWriteEvent(
        Callback cb
    ) throws ClassNotFoundException {
        // "[B" resolves to byte[], and int.class keeps the primitive int parameters of the
        // Callback method.
        super(
            cb,
            "tsbProtectedObjectWriteEventCallback",
            new Class[] { TObject.class, Class.forName("[B"), int.class, int.class  }
        );
    }

    public final void invoke(TObject sender, byte[] Buffer, int BufOffset, int Count) {
        invokeObjectFunc(new Object[] { sender, Buffer, BufOffset, Count });
    }

}
