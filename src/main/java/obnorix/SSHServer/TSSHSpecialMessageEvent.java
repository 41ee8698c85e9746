/*
 * Binds a handler that takes a sender, a message type, a byte payload and a size; invoke forwards
 * these through invokeObjectFunc in that order.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHSpecialMessageEvent extends FpcBaseProcVarType {
    public TSSHSpecialMessageEvent() {
        super();
    }

    public TSSHSpecialMessageEvent(Object target, String funcName, Class[] aParams) {
        super(target, funcName, aParams);
    }

    public TSSHSpecialMessageEvent(TMethod method) {
        super(method);
    }

    public TSSHSpecialMessageEvent(Callback pCallback) throws ClassNotFoundException {
        // "[B" is the JVM name of byte[], and this Class.forName lookup is why the constructor
        // declares ClassNotFoundException.
        FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(pCallback, "tsshSpecialMessageEventCallback", new Class[]{TObject.class, Integer.TYPE, Class.forName("[B"), Integer.TYPE});
        callbackProc.method.fpcDeepCopy(method);
    }
    public final void invoke(TObject sender, int msgType, byte[] message, int size) {
        // Nothing here checks size against message.length; both reach the handler exactly as
        // given.
        invokeObjectFunc(new Object[]{sender, msgType, message, size});
    }
    public interface Callback {
        void tsshSpecialMessageEventCallback(TObject sender, int msgType, byte[] message, int size);
    }
}
