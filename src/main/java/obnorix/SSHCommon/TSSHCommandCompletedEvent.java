/*
 * Wraps a handler that receives a sender, a command string, an int and two more strings. invoke
 * passes these on through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHCommandCompletedEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshCommandCompletedEventCallback(TObject Sender, String Command, int ExitStatus, String StdOut, String StdErr);
	}

	public TSSHCommandCompletedEvent()
	{}

	public TSSHCommandCompletedEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHCommandCompletedEvent(TMethod u)
	{
		super(u);
	}

	public TSSHCommandCompletedEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The three String.class entries and the one int.class sit in the same positions as in the
		// Callback signature; reordering either side breaks the match.
		procVar = new FpcBaseProcVarType(callback, "tsshCommandCompletedEventCallback", new Class[]{TObject.class, String.class, int.class, String.class, String.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, String Command, int ExitStatus, String StdOut, String StdErr)
	{
		// ExitStatus is boxed, and the strings pass as they are, including null.
		invokeObjectFunc(new Object[]{Sender, Command, ExitStatus, StdOut, StdErr});
	}
}
