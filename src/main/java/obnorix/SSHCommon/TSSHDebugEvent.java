/*
 * Wraps a handler taking a sender and a string so it can be stored as a procedure value. invoke
 * passes these on through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHDebugEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshDebugEventCallback(TObject Sender, String Message);
	}

	public TSSHDebugEvent()
	{}

	public TSSHDebugEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHDebugEvent(TMethod u)
	{
		super(u);
	}

	public TSSHDebugEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The name and Class array mirror the declaration of tsshDebugEventCallback.
		procVar = new FpcBaseProcVarType(callback, "tsshDebugEventCallback", new Class[]{TObject.class, String.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, String Message)
	{
		// Message passes as it is, including null.
		invokeObjectFunc(new Object[]{Sender, Message});
	}
}
