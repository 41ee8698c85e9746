/*
 * Wraps a handler taking a sender and an int so it can be held as a procedure value. invoke passes
 * the arguments on through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHAuthenticationFailedEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshAuthenticationFailedEventCallback(TObject Sender, int AuthType);
	}

	public TSSHAuthenticationFailedEvent()
	{}

	public TSSHAuthenticationFailedEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHAuthenticationFailedEvent(TMethod u)
	{
		super(u);
	}

	public TSSHAuthenticationFailedEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The name and parameter types match Callback's method exactly; int.class, not
		// Integer.class, is the primitive type it declares.
		procVar = new FpcBaseProcVarType(callback, "tsshAuthenticationFailedEventCallback", new Class[]{TObject.class, int.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, int AuthType)
	{
		// Arguments go in declaration order, with AuthType boxed.
		invokeObjectFunc(new Object[]{Sender, AuthType});
	}
}
