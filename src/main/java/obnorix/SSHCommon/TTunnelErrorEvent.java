package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TTunnelErrorEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void ttunnelErrorEventCallback(TObject Sender, int Error, TObject Data);
	}

	public TTunnelErrorEvent()
	{}

	public TTunnelErrorEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TTunnelErrorEvent(TMethod u)
	{
		super(u);
	}

	/**
	 * The callback is bound through a temporary proc var, whose method is then copied into this
	 * event.
	 */
	public TTunnelErrorEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The name and parameter classes must match ttunnelErrorEventCallback exactly, with
		// int.class for Error.
		procVar = new FpcBaseProcVarType(callback, "ttunnelErrorEventCallback", new Class[]{TObject.class, int.class, TObject.class});
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, int Error, TObject Data)
	{
		invokeObjectFunc(new Object[]{Sender, Error, Data});
	}
}
