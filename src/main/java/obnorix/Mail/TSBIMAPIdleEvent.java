/*
 * Holds a callable reference for IMAP idle updates, which receives a sender and a
 * TElIMAPIdleUpdate. It can be built from an object, a method name and parameter types, from a
 * TMethod, or from a Callback implementation. invoke packs Sender and Value into an argument array
 * and calls through the stored method.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBIMAPIdleEvent extends FpcBaseProcVarType {
    public TSBIMAPIdleEvent() {
        super();
    }

    public TSBIMAPIdleEvent(Object object, java.lang.String fieldName,
                            java.lang.Class[] paramtypes) {
        super(object, fieldName, paramtypes);
    }

    public TSBIMAPIdleEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbimapIdleEventCallback(TObject Sender, TElIMAPIdleUpdate Value);
    }

    public TSBIMAPIdleEvent(Callback callback) {
        super();
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback,
                "tsbimapIdleEventCallback",
                new java.lang.Class[]{TObject.class,
                        TElIMAPIdleUpdate.class});
        // Looks up tsbimapIdleEventCallback on the callback object and copies the result into this
        // instance's own method field. The temporary wrapper is then dropped.
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElIMAPIdleUpdate Value) {
        invokeObjectFunc(new java.lang.Object[]{Sender, Value});
    }
}
