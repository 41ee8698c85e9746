/*
 * Wraps a handler taking a sender and a TSSHCloseType so it can be stored as a procedure value.
 * invoke passes the arguments on through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHChannelCloseEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshChannelCloseEventCallback(TObject Sender, TSSHCloseType CloseType);
	}

	public TSSHChannelCloseEvent()
	{}

	public TSSHChannelCloseEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHChannelCloseEvent(TMethod u)
	{
		super(u);
	}

	public TSSHChannelCloseEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The Class array holds TSSHCloseType.class to match the second parameter of the Callback
		// method.
		procVar = new FpcBaseProcVarType(callback, "tsshChannelCloseEventCallback", new Class[]{TObject.class, TSSHCloseType.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, TSSHCloseType CloseType)
	{
		// Both arguments are passed as references, in declaration order.
		invokeObjectFunc(new Object[]{Sender, CloseType});
	}
}
