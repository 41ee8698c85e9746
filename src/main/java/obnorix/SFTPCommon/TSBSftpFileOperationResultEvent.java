/*
 * Wraps a handler that receives a sender, a TSBSftpFileOperation, two file names, an int error
 * code, an error message and a TSBBoolean, and stores it so that invoke can fire it later. The
 * handler can be bound from an instance with a method name and parameter types, from a TMethod, or
 * from a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final  class TSBSftpFileOperationResultEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsbSftpFileOperationResultEventCallback(TObject sender, TSBSftpFileOperation operation, String file1, String file2, int errorCode, String errorMessage, TSBBoolean resume);
    }

    public TSBSftpFileOperationResultEvent() {
    }

    public TSBSftpFileOperationResultEvent(Object instance, String methodName, Class<?>[] parameterTypes) {
        super(instance, methodName, parameterTypes);
    }

    public TSBSftpFileOperationResultEvent(TMethod data) {
        super(data);
    }

    public TSBSftpFileOperationResultEvent(TSBSftpFileOperationResultEvent.Callback callback) {
        // wrap the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSftpFileOperationResultEventCallback", new Class[] {TObject.class, TSBSftpFileOperation.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class });
        procVar.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TSBSftpFileOperation Operation, String File1, String File2, int ErrorCode, String ErrorMessage, TSBBoolean Resume) {
        // ErrorCode is autoboxed into the Object array; the three String arguments are told apart
        // only by position.
        invokeObjectFunc(new Object[]{Sender, Operation, File1, File2, ErrorCode, ErrorMessage, Resume});
    }
}
