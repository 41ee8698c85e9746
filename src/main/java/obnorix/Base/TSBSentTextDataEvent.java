/*
 * Holds a callback that is given a sender and a byte array of sent data, and fires it through
 * invoke in that order. The constructor resolves byte[] by name inside a try block.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSentTextDataEvent extends FpcBaseProcVarType {

    public TSBSentTextDataEvent() {
    }

    public TSBSentTextDataEvent(Callback callback) {
        try {
            // Any Throwable raised while building the wrapper, including ClassNotFoundException,
            // is rethrown as it is rather than wrapped.
            FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbSentTextDataEventCallback", new Class<?>[] {TObject.class, Class.forName("[B")});
            bt.method.fpcDeepCopy(method);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public TSBSentTextDataEvent(TMethod method) {
        super(method);
    }

    public TSBSentTextDataEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TObject sender, byte[] data) {
        this.invokeObjectFunc(new Object[] {sender, data});
    }

    // rethrows the given exception unchanged, even if it is checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast performs no check at runtime, so no ClassCastException can replace the
        // object being thrown.
        throw (T) thrown;
    }

    public static interface Callback {

        void tsbSentTextDataEventCallback(TObject sender, byte[] data);
    }
}
