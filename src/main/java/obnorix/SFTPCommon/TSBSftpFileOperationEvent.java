/*
 * Wraps a handler that receives a sender, a TSBSftpFileOperation, two file name strings and a
 * TElFileOperationEventParams, and stores it so that invoke can fire it later. The handler can be
 * bound from an instance with a method name and parameter types, from a TMethod, or from a
 * Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElFileOperationEventParams;

public final  class TSBSftpFileOperationEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsbSftpFileOperationEventCallback(TObject sender, TSBSftpFileOperation operation, String file1, String file2, TElFileOperationEventParams params);
    }

    public TSBSftpFileOperationEvent() {
    }

    public TSBSftpFileOperationEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpFileOperationEvent(TMethod data) {
        super(data);
    }

    public TSBSftpFileOperationEvent(TSBSftpFileOperationEvent.Callback callback) {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpFileOperationEventCallback", new Class[] {TObject.class, TSBSftpFileOperation.class, String.class, String.class, TElFileOperationEventParams.class });
        procVar.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TSBSftpFileOperation Operation, String File1, String File2, TElFileOperationEventParams Params) {
        // The two file names share the String type and are told apart only by position, so File1
        // must stay before File2.
        invokeObjectFunc(new Object[]{Sender, Operation, File1, File2, Params});
    }
}
