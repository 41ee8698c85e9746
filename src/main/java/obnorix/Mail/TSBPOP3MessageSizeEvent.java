/*
 * Holds a callable reference reporting one POP3 message's size, which receives a sender, the
 * message number and a long size. It can be built from an object with a method name and parameter
 * types, from a TMethod, or from a Callback implementation. invoke boxes Msg and Size into the
 * argument array.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPOP3MessageSizeEvent extends FpcBaseProcVarType {
    public TSBPOP3MessageSizeEvent() {
        super();
    }

    public TSBPOP3MessageSizeEvent(Object object, java.lang.String fieldName,
                                   java.lang.Class[] paramtypes) {
        super(object, fieldName, paramtypes);
    }

    public TSBPOP3MessageSizeEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbpop3MessageSizeEventCallback(TObject Sender, int Msg,
                                             long Size);
    }

    public TSBPOP3MessageSizeEvent(Callback callback) {
        super();
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback,
                "tsbpop3MessageSizeEventCallback",
                new java.lang.Class[]{TObject.class, int.class,
                        long.class});
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, int Msg, long Size) {
        invokeObjectFunc(new java.lang.Object[]{Sender, Msg, Size});
    }
}
