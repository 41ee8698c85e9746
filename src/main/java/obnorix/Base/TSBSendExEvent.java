/*
 * Holds a send callback that is given a sender, a byte buffer and two ints, maxLen and actualLen,
 * and fires it through invoke in that order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSendExEvent extends FpcBaseProcVarType {

    public TSBSendExEvent() {
    }

    public TSBSendExEvent(Callback func) throws ClassNotFoundException {
        // Unlike the try-wrapped byte[] lookups in the other event types, this constructor
        // declares ClassNotFoundException, so callers must handle it.
        FpcBaseProcVarType bt = new FpcBaseProcVarType(func, "tsbSendExEventCallback", new Class<?>[] {TObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE});
        bt.method.fpcDeepCopy(method);
    }

    public TSBSendExEvent(TMethod method) {
        super(method);
    }

    public TSBSendExEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TObject sender, byte[] buff, int maxLen, int actualLen) {
        // actualLen is a plain int, so nothing the callback assigns to it comes back to the
        // caller.
        this.invokeObjectFunc(new Object[] {sender, buff, maxLen, actualLen});
    }

    public static interface Callback {

        void tsbSendExEventCallback(TObject sender, byte[] buff, int maxLen, int actualLen);
    }
}
