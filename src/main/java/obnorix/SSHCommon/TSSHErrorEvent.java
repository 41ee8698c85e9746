/*
 * Wraps a handler taking a sender and an int so it can be stored as a procedure value. invoke
 * passes these on through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHErrorEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshErrorEventCallback(TObject Sender, int ErrorCode);
	}

	public TSSHErrorEvent()
	{}

	public TSSHErrorEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHErrorEvent(TMethod u)
	{
		super(u);
	}

	public TSSHErrorEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The name and Class array mirror tsshErrorEventCallback, with int.class for its primitive
		// parameter.
		procVar = new FpcBaseProcVarType(callback, "tsshErrorEventCallback", new Class[]{TObject.class, int.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, int ErrorCode)
	{
		// ErrorCode is boxed into the argument array.
		invokeObjectFunc(new Object[]{Sender, ErrorCode});
	}
}
