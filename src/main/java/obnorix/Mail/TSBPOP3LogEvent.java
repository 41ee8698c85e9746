/*
 * Holds a callable reference for POP3 log output, which receives a sender, a TSBPOP3LogDirection
 * and the message text. Instances come from an object with a method name and parameter types, from
 * a TMethod, or from a Callback implementation. invoke boxes the three values into one array and
 * calls the stored method.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPOP3LogEvent extends FpcBaseProcVarType {
    public TSBPOP3LogEvent() {
        super();
    }

    public TSBPOP3LogEvent(Object object, java.lang.String fieldName,
                           java.lang.Class[] paramtypes) {
        super(object, fieldName, paramtypes);
    }

    public TSBPOP3LogEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbpop3LogEventCallback(TObject Sender, TSBPOP3LogDirection Dir,
                                     String LogMessage);
    }

    public TSBPOP3LogEvent(Callback callback) {
        super();
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback,
                "tsbpop3LogEventCallback",
                new java.lang.Class[]{TObject.class,
                        TSBPOP3LogDirection.class, String.class});
        // The parameter types passed to the lookup must match tsbpop3LogEventCallback's signature.
        // The method found is copied into this object's method field.
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TSBPOP3LogDirection Dir,
                             String LogMessage) {
        invokeObjectFunc(new java.lang.Object[]{Sender, Dir, LogMessage});
    }
}
