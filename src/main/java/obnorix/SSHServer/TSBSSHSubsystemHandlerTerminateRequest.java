/*
 * Callback type a subsystem handler calls to ask whether it should terminate; invoke forwards the
 * sender and a TSBBoolean that the target fills in. It can be bound from an object plus method
 * name, a TMethod, or a Callback implementation.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSSHSubsystemHandlerTerminateRequest extends FpcBaseProcVarType
{
	public TSBSSHSubsystemHandlerTerminateRequest()
	{
	    super();
	}
	
	public TSBSSHSubsystemHandlerTerminateRequest(final Object object, final String method, final Class[] parameterTypes)
	{
		super(object, method, parameterTypes);
	}
	
	public TSBSSHSubsystemHandlerTerminateRequest(final TMethod method)
	{
		super(method);
	}
	
	public final void invoke(final TObject sender, final TSBBoolean TerminatePending)
	{
		invokeObjectFunc(new Object[]{sender, TerminatePending});
	}

	public static interface Callback
	{
		public void tsbsshSubsystemHandlerTerminateRequestCallback(final TObject sender, final TSBBoolean TerminatePending);
	}
	
	public TSBSSHSubsystemHandlerTerminateRequest(final Callback callback)
	{
		// A temporary proc var is bound to the interface method by name, and its method is copied
		// into this instance's own method field.
		FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(callback, "tsbsshSubsystemHandlerTerminateRequestCallback", new Class[] {TObject.class,  TSBBoolean.class});
		callbackProc.method.fpcDeepCopy(method);
	}
}
