/*
 * Holds a callable reference for IMAP log messages, which receives a sender, a TSBIMAPLogDirection
 * and the message text. It can be built from an object with a method name and parameter types,
 * from a TMethod, or from a Callback implementation. invoke passes the three values, in that
 * order, as one argument array.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBIMAPLogEvent extends FpcBaseProcVarType {
    public TSBIMAPLogEvent() {
        super();
    }

    public TSBIMAPLogEvent(Object object, java.lang.String fieldName,
                           java.lang.Class[] paramtypes) {
        super(object, fieldName, paramtypes);
    }

    public TSBIMAPLogEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbimapLogEventCallback(TObject Sender, TSBIMAPLogDirection Dir,
                                     String LogMessage);
    }

    public TSBIMAPLogEvent(Callback callback) {
        super();
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback,
                "tsbimapLogEventCallback",
                new java.lang.Class[]{TObject.class,
                        TSBIMAPLogDirection.class, String.class});
        // The lookup for tsbimapLogEventCallback needs exactly the three parameter types listed.
        // The method it finds is copied into this object's method field.
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TSBIMAPLogDirection Dir,
                             String LogMessage) {
        invokeObjectFunc(new java.lang.Object[]{Sender, Dir, LogMessage});
    }
}
