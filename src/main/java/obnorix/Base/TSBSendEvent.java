/*
 * Holds a send callback that is given a sender and a byte buffer, and fires it through invoke with
 * those two values in order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSendEvent extends FpcBaseProcVarType {

    public TSBSendEvent() {
    }

    public TSBSendEvent(Callback func) {
        try {
            // "[B" resolves to byte[]. Class.forName declares ClassNotFoundException, so the try
            // block sends it, and any other Throwable, through rethrow unchanged.
            FpcBaseProcVarType bt = new FpcBaseProcVarType(func, "tsbSendEventCallback", new Class<?>[] {TObject.class, Class.forName("[B")});
            bt.method.fpcDeepCopy(method);
        } catch (Throwable e) {
            // This throw is never reached, because rethrow always throws; it only lets the
            // compiler see that the block ends.
            throw rethrow(e);
        }
    }

    public TSBSendEvent(TMethod method) {
        super(method);
    }

    public TSBSendEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TObject sender, byte[] buffer) {
        this.invokeObjectFunc(new Object[] {sender, buffer});
    }

    // rethrows the given exception unchanged, even if it is checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static interface Callback {

        void tsbSendEventCallback(TObject sender, byte[] buffer);
    }
}
