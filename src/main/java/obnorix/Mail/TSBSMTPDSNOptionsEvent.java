/*
 * Holds a callable reference for per-recipient SMTP DSN options, which receives a sender, the
 * recipient address and a short[] of options. It can be built from an object with a method name
 * and parameter types, from a TMethod, or from a Callback implementation. invoke passes the array
 * object itself, so element changes made by the callback are visible to the caller.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSMTPDSNOptionsEvent extends FpcBaseProcVarType {
    public TSBSMTPDSNOptionsEvent() {
        super();
    }

    public TSBSMTPDSNOptionsEvent(Object object, java.lang.String fieldName,
                                  java.lang.Class[] paramtypes) {
        super(object, fieldName, paramtypes);
    }

    public TSBSMTPDSNOptionsEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbsmtpdsnOptionsEventCallback(TObject Sender,
                                            String RecipientAddress, short[] Options);
    }

    /**
     * Declares ClassNotFoundException because the short[] parameter type is obtained through
     * Class.forName.
     */
    public TSBSMTPDSNOptionsEvent(Callback callback)
            throws java.lang.ClassNotFoundException {
        super();
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback,
                "tsbsmtpdsnOptionsEventCallback",
                new java.lang.Class[]{TObject.class, String.class,
                        java.lang.Class.forName("[S")});
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String RecipientAddress,
                             short[] Options) {
        invokeObjectFunc(new java.lang.Object[]{Sender, RecipientAddress,
                Options});
    }
}
