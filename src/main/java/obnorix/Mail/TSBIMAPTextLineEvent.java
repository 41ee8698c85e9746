/*
 * Holds a callable reference for single text lines in IMAP, which receives a sender and the line.
 * It can be built from an object with a method name and parameter types, from a TMethod, or from a
 * Callback implementation. invoke forwards both arguments through the stored method.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBIMAPTextLineEvent extends FpcBaseProcVarType {
    public TSBIMAPTextLineEvent() {
        super();
    }

    public TSBIMAPTextLineEvent(Object object, java.lang.String fieldName,
                                java.lang.Class[] paramtypes) {
        super(object, fieldName, paramtypes);
    }

    public TSBIMAPTextLineEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbimapTextLineEventCallback(TObject Sender, String Line);
    }

    public TSBIMAPTextLineEvent(Callback callback) {
        super();
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback,
                "tsbimapTextLineEventCallback",
                new java.lang.Class[]{TObject.class, String.class});
        // The method found on the callback under tsbimapTextLineEventCallback is copied into this
        // instance's method, and the wrapper used for the lookup is discarded.
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Line) {
        invokeObjectFunc(new java.lang.Object[]{Sender, Line});
    }
}
