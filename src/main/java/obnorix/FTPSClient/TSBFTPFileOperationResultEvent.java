/*
 * Holds a handler that receives the outcome of a file operation. The handler gets the sender, the
 * operation, both paths, an error code, an error description and a TSBBoolean success holder. A
 * handler can be bound by object and method name, by a TMethod, or by a Callback implementation.
 * invoke forwards all seven arguments in order.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

/**
 * This operation was performed with the filesystem entity.
 */
public final class TSBFTPFileOperationResultEvent extends FpcBaseProcVarType
{
	public interface Callback {
		void tsbftpFileOperationResultEventCallback(
			TObject Sender, TSBFtpFileOperation Operation, 
			String Path, 
			String NewPath, 
			int ErrCode, 
			String ErrDescription, 
			TSBBoolean Success
		);
	}
	
	public final void invoke(
		TObject Sender, TSBFtpFileOperation Operation, 
		String Path, 
		String NewPath, 
		int ErrCode, 
		String ErrDescription, 
		TSBBoolean Success
	) {
		// ErrCode is boxed to an Integer in the array, while the Callback binding declares
		// int.class for that position.
		invokeObjectFunc(new Object[]{Sender, Operation, Path, NewPath, ErrCode, ErrDescription, Success});
	}

	public TSBFTPFileOperationResultEvent()
	{
	}

	public TSBFTPFileOperationResultEvent(Object aSelf, String aProcName, Class<?>[] aProcArgs)
	{
		super(aSelf, aProcName, aProcArgs);
	}

	public TSBFTPFileOperationResultEvent(TMethod aHandler)
	{
		super(aHandler);
	}

	public TSBFTPFileOperationResultEvent(Callback aCallback)
	{
		FpcBaseProcVarType tmHandler;
		// The name string and class list must track the Callback method exactly. Renaming it or
		// reordering its parameters without updating both breaks the binding.
		tmHandler = new FpcBaseProcVarType(aCallback, "tsbftpFileOperationResultEventCallback", new Class<?>[]{TObject.class, TSBFtpFileOperation.class, String.class, String.class, int.class, String.class, TSBBoolean.class});
		FpcBaseProcVarType handler = tmHandler;
		handler.method.fpcDeepCopy(method);
	}

}
