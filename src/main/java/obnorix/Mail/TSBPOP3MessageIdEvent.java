/*
 * Holds a callable reference reporting one POP3 message's ID, which receives a sender, the message
 * number and the ID string. It can be built from an object with a method name and parameter types,
 * from a TMethod, or from a Callback implementation. invoke boxes Msg as an Integer alongside the
 * other two arguments.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPOP3MessageIdEvent extends FpcBaseProcVarType {
    public TSBPOP3MessageIdEvent() {
        super();
    }

    public TSBPOP3MessageIdEvent(Object object, java.lang.String fieldName,
                                 java.lang.Class[] paramtypes) {
        super(object, fieldName, paramtypes);
    }

    public TSBPOP3MessageIdEvent(TMethod method) {
        super(method);
    }

    public interface Callback {
        void tsbpop3MessageIdEventCallback(TObject Sender, int Msg, String ID);
    }

    public TSBPOP3MessageIdEvent(Callback callback) {
        super();
        FpcBaseProcVarType callbackMethod = new FpcBaseProcVarType(callback,
                "tsbpop3MessageIdEventCallback",
                new java.lang.Class[]{TObject.class, int.class,
                        String.class});
        callbackMethod.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, int Msg, String ID) {
        invokeObjectFunc(new java.lang.Object[]{Sender, Msg, ID});
    }
}
