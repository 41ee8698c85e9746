/*
 * Wraps a handler taking a sender, an int and an object so it can be stored as a procedure value.
 * invoke hands the arguments to the inherited invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHAuthenticationAttemptEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshAuthenticationAttemptEventCallback(TObject Sender, int AuthType, TObject AuthInfo);
	}

	public TSSHAuthenticationAttemptEvent()
	{}

	public TSSHAuthenticationAttemptEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHAuthenticationAttemptEvent(TMethod u)
	{
		super(u);
	}

	public TSSHAuthenticationAttemptEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The method name and Class array mirror the Callback declaration, so a change to its
		// signature means changing both here.
		procVar = new FpcBaseProcVarType(callback, "tsshAuthenticationAttemptEventCallback", new Class[]{TObject.class, int.class, TObject.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, int AuthType, TObject AuthInfo)
	{
		// The int is boxed to Integer inside the argument array.
		invokeObjectFunc(new Object[]{Sender, AuthType, AuthInfo});
	}
}
