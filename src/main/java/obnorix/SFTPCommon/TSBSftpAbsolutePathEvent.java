/*
 * Wraps a handler that receives a sender and a path string, given as a method reference or as a
 * Callback implementation, and calls it through invoke.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpAbsolutePathEvent extends FpcBaseProcVarType
{
	public TSBSftpAbsolutePathEvent()
	{
	}
	
	public TSBSftpAbsolutePathEvent(TMethod tmethod)
	{
		super(tmethod);
	}
	
	public TSBSftpAbsolutePathEvent(Object tobject, String methodName, Class[] params)
	{
		super(tobject, methodName, params);
	}
	
	public TSBSftpAbsolutePathEvent(Callback callback)
	{
		// The name and parameter classes must match the Callback method exactly for the lookup to
		// find it; the bound method is then deep-copied into this instance's own method slot.
		FpcBaseProcVarType method = new FpcBaseProcVarType(callback, "tsbSftpAbsolutePathEventCallback", new Class[]{TObject.class, String.class});
		method.method.fpcDeepCopy(this.method);
	}
	
	public final void invoke(TObject sender, String path)
	{
		// Arguments go in the declared order: sender, then path.
		invokeObjectFunc(new Object[]{sender, path});		
	}
	
	public static interface Callback
	{
		void tsbSftpAbsolutePathEventCallback(TObject sender, String path);
	
	}
}
