/*
 * Wraps a handler that receives a sender, a prompt list, an array of echo flags and a response
 * list. invoke gives the handler a fresh array of flags and passes both lists by reference.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.TElStringList;

public final class TSSHAuthenticationKeyboardEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshAuthenticationKeyboardEventCallback(TObject Sender, TElStringList Prompts, boolean [] Echo, TElStringList Responses);
	}

	public TSSHAuthenticationKeyboardEvent()
	{}

	public TSSHAuthenticationKeyboardEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHAuthenticationKeyboardEvent(TMethod u)
	{
		super(u);
	}

	public TSSHAuthenticationKeyboardEvent(Callback callback) throws ClassNotFoundException
	{
		FpcBaseProcVarType procVar;
		// Class.forName("[Z") is the boolean[] class; it declares ClassNotFoundException, which
		// this constructor passes on.
		procVar = new FpcBaseProcVarType(callback, "tsshAuthenticationKeyboardEventCallback", new Class[]{TObject.class, TElStringList.class, Class.forName("[Z"), TElStringList.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, TElStringList Prompts, boolean [] Echo, TElStringList Responses)
	{
		// the callback gets its own copy of the echo flags
		boolean echoCopy[] = new boolean[((Echo != null) ? Echo.length : 0)];
		system.fpc_copy_shallow_array(Echo, echoCopy, -1, -1);
		Echo = echoCopy;
		invokeObjectFunc(new Object[]{Sender, Prompts, Echo, Responses});
	}
}
