/*
 * Wraps a handler that receives a sender and a byte array, and stores it so that invoke can fire
 * it later. The handler can be bound from an instance with a method name and parameter types, from
 * a TMethod, or from a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBSftpFileOpenEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsbSftpFileOpenEventCallback(TObject sender, byte[] key);
    }

    public TSBSftpFileOpenEvent() {
    }

    public TSBSftpFileOpenEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpFileOpenEvent(TMethod data) {
        super(data);
    }

    public TSBSftpFileOpenEvent(TSBSftpFileOpenEvent.Callback callback) throws ClassNotFoundException {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpFileOpenEventCallback", new Class[] {TObject.class, java.lang.Class.forName("[B")});
        procVar.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, byte[] Key) {
        invokeObjectFunc(new Object[]{Sender, Key});
    }
}
