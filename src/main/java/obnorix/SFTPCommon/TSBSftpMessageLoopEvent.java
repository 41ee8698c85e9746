/*
 * Wraps a handler that takes no arguments and returns a boolean. It can be bound from an instance
 * with a method name, from a TMethod, or from a Callback, and invoke fires it and returns its
 * answer.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final  class TSBSftpMessageLoopEvent extends FpcBaseProcVarType {

    public interface Callback {
        boolean tsbSftpMessageLoopEventCallback();
    }

    public TSBSftpMessageLoopEvent() {
    }

    public TSBSftpMessageLoopEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpMessageLoopEvent(TMethod data) {
        super(data);
    }

    public TSBSftpMessageLoopEvent(TSBSftpMessageLoopEvent.Callback callback) {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpMessageLoopEventCallback", new Class[] {});
        procVar.method.fpcDeepCopy(method);
    }

    public final boolean invoke() {
        // The cast unboxes the handler's result, so a null result throws NullPointerException.
        return (boolean) invokeObjectFunc(new Object[]{});
    }
}
