/*
 * Holds a callback that is given a name and a String array whose first slot carries the answer
 * back, and fires it through invoke after clearing that slot.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBSASLGetValueEvent extends FpcBaseProcVarType {

    public TSBSASLGetValueEvent() {
    }

    public TSBSASLGetValueEvent(Callback callback) throws ClassNotFoundException {
        // "[Ljava.lang.String;" is String[]; this constructor declares the checked
        // ClassNotFoundException instead of catching it.
        FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbsaslGetValueEventCallback", new Class<?>[] {String.class, Class.forName("[Ljava.lang.String;")});
        bt.method.fpcDeepCopy(method);
    }

    public TSBSASLGetValueEvent(TMethod method) {
        super(method);
    }

    public TSBSASLGetValueEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(String name, String[] value) {
        // Clearing the slot first means a callback that sets nothing leaves null rather than an
        // earlier value. value must be non-null and at least one long, or this line throws.
        value[0] = null;
        this.invokeObjectFunc(new Object[] {name, value});
    }

    public static interface Callback {

        void tsbsaslGetValueEventCallback(String name, String[] value);
    }
}
