/*
 * Holds a callback that is given a TElStringList challenge and fires it through invoke; there is
 * no sender argument, so the list is the only value passed.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBSASLChallengeEvent extends FpcBaseProcVarType {

    public TSBSASLChallengeEvent() {
    }

    public TSBSASLChallengeEvent(Callback callback) {
        // The single-entry type list must match the Callback method's one TElStringList parameter.
        FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbsaslChallengeEventCallback", new Class<?>[] {TElStringList.class});
        bt.method.fpcDeepCopy(method);
    }

    public TSBSASLChallengeEvent(TMethod method) {
        super(method);
    }

    public TSBSASLChallengeEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TElStringList challenge) {
        this.invokeObjectFunc(new Object[] {challenge});
    }

    public static interface Callback {

        void tsbsaslChallengeEventCallback(TElStringList challenge);
    }
}
