/*
 * Holds a receive callback that is given a sender, a byte buffer, its maximum size and a
 * TSBInteger for the size actually filled. The constructor resolves the byte[] type by name and
 * sends any failure out through rethrow.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBReceiveEvent extends FpcBaseProcVarType {

    public TSBReceiveEvent() {
    }

    public TSBReceiveEvent(Callback callback) {
        try {
            // "[B" is the JVM name of byte[], and Class.forName can throw the checked
            // ClassNotFoundException, which is why this sits in a try block.
            FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbReceiveEventCallback", new Class<?>[] {TObject.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class});
            bt.method.fpcDeepCopy(method);
        } catch (Throwable e) {
            // rethrow never returns, so this throw only tells the compiler that the path ends
            // here.
            throw rethrow(e);
        }
    }

    public TSBReceiveEvent(TMethod method) {
        super(method);
    }

    public TSBReceiveEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TObject sender, byte[] buffer, int maxSize, TSBInteger actualSize) {
        this.invokeObjectFunc(new Object[] {sender, buffer, maxSize, actualSize});
    }

    // rethrows the given exception unchanged, even if it is checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static interface Callback {

        void tsbReceiveEventCallback(TObject sender, byte[] buffer, int maxSize, TSBInteger actualSize);
    }
}
