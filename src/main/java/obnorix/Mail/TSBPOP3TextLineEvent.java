/*
 * Holds a callable reference for single POP3 text lines, which receives a sender and the line. It
 * can be built from an object with a method name and parameter types, from a TMethod, or from a
 * Callback implementation. invoke passes both arguments through the stored method.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPOP3TextLineEvent extends FpcBaseProcVarType {
    public TSBPOP3TextLineEvent() {
        super();
    }

    public TSBPOP3TextLineEvent(Object object, java.lang.String fieldName,
                                java.lang.Class[] paramtypes) {
        super(object, fieldName, paramtypes);
    }

    public TSBPOP3TextLineEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbpop3TextLineEventCallback(TObject Sender, String Line);
    }

    public TSBPOP3TextLineEvent(Callback callback) {
        super();
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback,
                "tsbpop3TextLineEventCallback",
                new java.lang.Class[]{TObject.class, String.class});
        // The method found on the callback under tsbpop3TextLineEventCallback is copied into this
        // instance's method field; the lookup wrapper is not kept.
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Line) {
        invokeObjectFunc(new java.lang.Object[]{Sender, Line});
    }
}
