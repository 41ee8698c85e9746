/*
 * Holds a callback that is given a sender and a byte array of received data, and fires it through
 * invoke with those two values in order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBReceivedTextDataEvent extends FpcBaseProcVarType {

    public TSBReceivedTextDataEvent() {
    }

    public TSBReceivedTextDataEvent(Callback callback) {
        try {
            // "[B" names byte[]; any Throwable raised here, including the checked
            // ClassNotFoundException, leaves through rethrow without being wrapped.
            FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbReceivedTextDataEventCallback", new Class<?>[] {TObject.class, Class.forName("[B")});
            bt.method.fpcDeepCopy(method);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public TSBReceivedTextDataEvent(TMethod method) {
        super(method);
    }

    public TSBReceivedTextDataEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TObject sender, byte[] data) {
        this.invokeObjectFunc(new Object[] {sender, data});
    }

    // rethrows the given exception unchanged, even if it is checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure turns this cast into a no-op, so the original object is thrown. At the call site
        // T is inferred as RuntimeException, so the caller needs no throws clause.
        throw (T) thrown;
    }

    public static interface Callback {

        void tsbReceivedTextDataEventCallback(TObject sender, byte[] data);
    }
}
