/*
 * Wraps a handler that receives a sender, a byte array, a long offset and an int count and returns
 * an int, and stores it so that invoke can fire it later. The handler can be bound from an
 * instance with a method name and parameter types, from a TMethod, or from a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBSftpReadRequestEvent extends FpcBaseProcVarType {

    public interface Callback {
        int tsbSftpReadRequestEventCallback(TObject sender, byte[] buffer, long offset, int count);
    }

    public TSBSftpReadRequestEvent() {
    }

    public TSBSftpReadRequestEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpReadRequestEvent(TMethod data) {
        super(data);
    }

    public TSBSftpReadRequestEvent(TSBSftpReadRequestEvent.Callback callback) throws ClassNotFoundException {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpReadRequestEventCallback", new Class[] {TObject.class, java.lang.Class.forName("[B"), Long.TYPE, Integer.TYPE});
        procVar.method.fpcDeepCopy(method);
    }

    public final int invoke(TObject Sender, byte[] Buffer, long Offset, int Count) {
        // Offset and Count are autoboxed, and the int cast unboxes the handler's result, throwing
        // NullPointerException if that result is null.
        return (int) invokeObjectFunc(new Object[]{Sender, Buffer, Offset, Count});
    }
}
