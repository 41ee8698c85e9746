/*
 * Wraps a handler taking a sender and a TElStringList so it can be stored as a procedure value.
 * invoke passes these on through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;

public final class TSSHKexInitReceivedEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshKexInitReceivedEventCallback(TObject Sender, TElStringList Algorithms);
	}

	public TSSHKexInitReceivedEvent()
	{}

	public TSSHKexInitReceivedEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHKexInitReceivedEvent(TMethod u)
	{
		super(u);
	}

	public TSSHKexInitReceivedEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The name and Class array mirror the declaration of tsshKexInitReceivedEventCallback.
		procVar = new FpcBaseProcVarType(callback, "tsshKexInitReceivedEventCallback", new Class[]{TObject.class, TElStringList.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, TElStringList Algorithms)
	{
		// Algorithms is passed by reference, so the handler works on the caller's list itself.
		invokeObjectFunc(new Object[]{Sender, Algorithms});
	}
}
