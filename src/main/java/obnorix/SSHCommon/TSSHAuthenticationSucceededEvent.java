/*
 * Wraps a handler taking a sender and an int so it can be kept as a procedure value. invoke passes
 * the arguments on through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHAuthenticationSucceededEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshAuthenticationSucceededEventCallback(TObject Sender, int AuthType);
	}

	public TSSHAuthenticationSucceededEvent()
	{}

	public TSSHAuthenticationSucceededEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHAuthenticationSucceededEvent(TMethod u)
	{
		super(u);
	}

	public TSSHAuthenticationSucceededEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The name and Class array are kept in step with the declaration of
		// tsshAuthenticationSucceededEventCallback.
		procVar = new FpcBaseProcVarType(callback, "tsshAuthenticationSucceededEventCallback", new Class[]{TObject.class, int.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, int AuthType)
	{
		// Arguments are passed in declaration order, with AuthType boxed.
		invokeObjectFunc(new Object[]{Sender, AuthType});
	}
}
