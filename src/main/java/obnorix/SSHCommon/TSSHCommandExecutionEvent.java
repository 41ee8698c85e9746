/*
 * Wraps a handler taking a sender, a command string and an int so it can be stored as a procedure
 * value. invoke passes these on through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHCommandExecutionEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshCommandExecutionEventCallback(TObject Sender, String Command, int ChannelID);
	}

	public TSSHCommandExecutionEvent()
	{}

	public TSSHCommandExecutionEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHCommandExecutionEvent(TMethod u)
	{
		super(u);
	}

	public TSSHCommandExecutionEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The name and Class array mirror tsshCommandExecutionEventCallback, with int.class for
		// its primitive parameter.
		procVar = new FpcBaseProcVarType(callback, "tsshCommandExecutionEventCallback", new Class[]{TObject.class, String.class, int.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, String Command, int ChannelID)
	{
		// ChannelID is boxed into the argument array.
		invokeObjectFunc(new Object[]{Sender, Command, ChannelID});
	}
}
