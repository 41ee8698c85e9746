/*
 * Wraps a handler that receives a sender and a TElSftpSpaceAvailableReply, given as a method
 * reference or a Callback, and calls it through invoke.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpAvailableSpaceEvent extends FpcBaseProcVarType
{
	public TSBSftpAvailableSpaceEvent()
	{
	}
	
	public TSBSftpAvailableSpaceEvent(TMethod tmethod)
	{
		super(tmethod);
	}
	
	public TSBSftpAvailableSpaceEvent(Object tobject, String methodName, Class[] params)
	{
		super(tobject, methodName, params);
	}
	
	public TSBSftpAvailableSpaceEvent(Callback callback)
	{
		// Binds the Callback method by its name and two parameter classes, then copies the binding
		// into this instance; renaming the interface method breaks the lookup.
		FpcBaseProcVarType method = new FpcBaseProcVarType(callback, "tsbSftpAvailableSpaceEventCallback", new Class[]{TObject.class, TElSftpSpaceAvailableReply.class});
		method.method.fpcDeepCopy(this.method);
	}
	
	public final void invoke(TObject sender, TElSftpSpaceAvailableReply replyInfo)
	{
		// The reply object itself is passed, so any change the handler makes to it is visible to
		// the caller.
		invokeObjectFunc(new Object[]{sender, replyInfo});		
	}
	
	public static interface Callback
	{
		void tsbSftpAvailableSpaceEventCallback(TObject sender, TElSftpSpaceAvailableReply replyInfo);
	
	}
}
