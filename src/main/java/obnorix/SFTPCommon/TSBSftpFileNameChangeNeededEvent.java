/*
 * Wraps a handler that receives a sender, a String array and a TSBBoolean, and stores it so that
 * invoke can fire it later. The handler can be bound from an instance with a method name and
 * parameter types, from a TMethod, or from a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final  class TSBSftpFileNameChangeNeededEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsbSftpFileNameChangeNeededEventCallback(TObject sender, String[] names, TSBBoolean result);
    }

    public TSBSftpFileNameChangeNeededEvent() {
    }

    public TSBSftpFileNameChangeNeededEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpFileNameChangeNeededEvent(TMethod data) {
        super(data);
    }

    public TSBSftpFileNameChangeNeededEvent(TSBSftpFileNameChangeNeededEvent.Callback callback) throws ClassNotFoundException {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpFileNameChangeNeededEventCallback", new Class[] {TObject.class, java.lang.Class.forName("[Ljava.lang.String;"), TSBBoolean.class });
        procVar.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String[] Name, TSBBoolean Result) {
        invokeObjectFunc(new Object[]{Sender, Name, Result});
    }
}
