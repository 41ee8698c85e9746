/*
 * Holds a file-operation handler taking the sender, the operation, a source path, a target path
 * and an action parameter object. A handler can be bound in three ways: by object and method name,
 * by a TMethod, or by a Callback implementation. invoke forwards its five arguments to whatever is
 * bound.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElFileOperationEventParams;

/**
 * Operation of this sort is going to be performed with the given filesystem entry.
 */
public final class TSBFTPFileOperationEvent extends FpcBaseProcVarType
{
	public interface Callback {
		void tsbftpFileOperationEventCallback(
			TObject Sender, TSBFtpFileOperation Operation, 
			String Path, 
			String NewPath, 
			TElFileOperationEventParams Action
		);
	}
	
	public final void invoke(
		TObject Sender, TSBFtpFileOperation Operation, 
		String Path, 
		String NewPath, 
		TElFileOperationEventParams Action
	) {
		// The arguments go into one Object array in declaration order, which must line up with the
		// bound method's parameters.
		invokeObjectFunc(new Object[]{Sender, Operation, Path, NewPath, Action});
	}

	public TSBFTPFileOperationEvent()
	{
	}

	public TSBFTPFileOperationEvent(Object aSelf, String aProcName, Class<?>[] aProcArgs)
	{
		super(aSelf, aProcName, aProcArgs);
	}

	public TSBFTPFileOperationEvent(TMethod aHandler)
	{
		super(aHandler);
	}

	public TSBFTPFileOperationEvent(Callback aCallback)
	{
		FpcBaseProcVarType tmHandler;
		// The name string and class list repeat the Callback method's name and parameter types, so
		// changing the interface without them breaks the binding. Only the temporary handler's
		// method is copied into this instance.
		tmHandler = new FpcBaseProcVarType(aCallback, "tsbftpFileOperationEventCallback", new Class<?>[]{TObject.class, TSBFtpFileOperation.class, String.class, String.class, TElFileOperationEventParams.class});
		FpcBaseProcVarType handler = tmHandler;
		handler.method.fpcDeepCopy(method);
	}

}
