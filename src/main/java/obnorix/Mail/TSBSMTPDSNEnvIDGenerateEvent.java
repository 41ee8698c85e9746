/*
 * Holds a callable reference for the SMTP DSN envelope ID step. It receives a sender, the message
 * preamble as a TElStringList and a TSBString value. It can be built from an object with a method
 * name and parameter types, from a TMethod, or from a Callback implementation. invoke passes the
 * list and the TSBString objects themselves, so whatever the callback changes on them is visible
 * to the caller afterwards.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

public final class TSBSMTPDSNEnvIDGenerateEvent extends FpcBaseProcVarType {
    public TSBSMTPDSNEnvIDGenerateEvent() {
        super();
    }

    public TSBSMTPDSNEnvIDGenerateEvent(Object object,
                                        java.lang.String fieldName, java.lang.Class[] paramtypes) {
        super(object, fieldName, paramtypes);
    }

    public TSBSMTPDSNEnvIDGenerateEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbsmtpdsnEnvIDGenerateEventCallback(TObject Sender,
                                                  TElStringList MessagePreamble, TSBString Value);
    }

    public TSBSMTPDSNEnvIDGenerateEvent(Callback callback) {
        super();
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback,
                "tsbsmtpdsnEnvIDGenerateEventCallback",
                new java.lang.Class[]{TObject.class,
                        TElStringList.class, TSBString.class});
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElStringList MessagePreamble,
                             TSBString Value) {
        invokeObjectFunc(new java.lang.Object[]{Sender, MessagePreamble,
                Value});
    }
}
