/*
 * Wraps a handler taking a sender and a TSBBoolean so it can be stored as a procedure value.
 * invoke passes these on through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSSHEOFEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tssheofEventCallback(TObject Sender, TSBBoolean EOF);
	}

	public TSSHEOFEvent()
	{}

	public TSSHEOFEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHEOFEvent(TMethod u)
	{
		super(u);
	}

	public TSSHEOFEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The name string matches tssheofEventCallback exactly as declared, including its case.
		procVar = new FpcBaseProcVarType(callback, "tssheofEventCallback", new Class[]{TObject.class, TSBBoolean.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, TSBBoolean EOF)
	{
		// EOF is passed as a reference, so the caller can read the same TSBBoolean instance after
		// the handler returns.
		invokeObjectFunc(new Object[]{Sender, EOF});
	}
}
