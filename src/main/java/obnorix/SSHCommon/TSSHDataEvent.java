/*
 * Wraps a handler that receives a sender and a byte array so it can be stored as a procedure
 * value. invoke passes these on through invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHDataEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshDataEventCallback(TObject Sender, byte [] Buffer);
	}

	public TSSHDataEvent()
	{}

	public TSSHDataEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHDataEvent(TMethod u)
	{
		super(u);
	}

	public TSSHDataEvent(Callback callback) throws ClassNotFoundException
	{
		FpcBaseProcVarType procVar;
		// "[B" resolves to byte[]; this constructor passes on the ClassNotFoundException that
		// Class.forName declares.
		procVar = new FpcBaseProcVarType(callback, "tsshDataEventCallback", new Class[]{TObject.class, Class.forName("[B")});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, byte [] Buffer)
	{
		// Buffer is passed by reference, not copied, so the handler sees and can alter the
		// caller's bytes.
		invokeObjectFunc(new Object[]{Sender, Buffer});
	}
}
