/*
 * Wraps a handler taking a sender and an int so it can be stored as a procedure value. invoke
 * passes the arguments on through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHAuthenticationStartEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshAuthenticationStartEventCallback(TObject Sender, int AuthType);
	}

	public TSSHAuthenticationStartEvent()
	{}

	public TSSHAuthenticationStartEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHAuthenticationStartEvent(TMethod u)
	{
		super(u);
	}

	public TSSHAuthenticationStartEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The temporary only carries the binding; after the copy below nothing refers to it.
		procVar = new FpcBaseProcVarType(callback, "tsshAuthenticationStartEventCallback", new Class[]{TObject.class, int.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, int AuthType)
	{
		// AuthType is boxed into the argument array.
		invokeObjectFunc(new Object[]{Sender, AuthType});
	}
}
