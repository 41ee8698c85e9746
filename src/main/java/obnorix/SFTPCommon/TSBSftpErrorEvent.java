/*
 * Wraps a handler that receives a sender, an integer error code and an error text, given as a
 * method reference or a Callback, and calls it through invoke.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpErrorEvent extends FpcBaseProcVarType
{
	public TSBSftpErrorEvent()
	{
	}

	public TSBSftpErrorEvent(TMethod tmethod)
	{
		super(tmethod);
	}
	
	public TSBSftpErrorEvent(Object tobject, String methodName, Class[] params)
	{
		super(tobject, methodName, params);
	}
	
	public TSBSftpErrorEvent(Callback callback)
	{
		// The parameter class must be int.class, not Integer.class, to match the Callback
		// signature, or the reflective lookup fails.
		FpcBaseProcVarType method = new FpcBaseProcVarType(callback, "tsbSftpErrorEventCallback", new Class[]{TObject.class, int.class, String.class});
		method.method.fpcDeepCopy(this.method);
	}
	
	public final void invoke(TObject sender, int errorCode, String errorText)
	{
		// errorCode is boxed to Integer in the argument array.
		invokeObjectFunc(new Object[]{sender, errorCode, errorText});		
	}
	
	public static interface Callback
	{
		void tsbSftpErrorEventCallback(TObject sender, int errorCode, String errorText);
	
	}
}
