/*
 * Wraps a handler that takes only a sender so it can be stored as a procedure value and invoked
 * later through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHCloseConnectionEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshCloseConnectionEventCallback(TObject Sender);
	}

	public TSSHCloseConnectionEvent()
	{}

	public TSSHCloseConnectionEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHCloseConnectionEvent(TMethod u)
	{
		super(u);
	}

	public TSSHCloseConnectionEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The single-entry Class array matches the one-argument Callback method.
		procVar = new FpcBaseProcVarType(callback, "tsshCloseConnectionEventCallback", new Class[]{TObject.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender)
	{
		// The one-element array carries Sender alone.
		invokeObjectFunc(new Object[]{Sender});
	}
}
