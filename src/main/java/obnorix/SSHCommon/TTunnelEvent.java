package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TTunnelEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void ttunnelEventCallback(TObject Sender, TElSSHTunnelConnection TunnelConnection);
	}

	public TTunnelEvent()
	{}

	public TTunnelEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TTunnelEvent(TMethod u)
	{
		super(u);
	}

	/**
	 * The callback is bound through a temporary proc var, whose method is then copied into this
	 * event.
	 */
	public TTunnelEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The name and parameter classes must match ttunnelEventCallback exactly.
		procVar = new FpcBaseProcVarType(callback, "ttunnelEventCallback", new Class[]{TObject.class, TElSSHTunnelConnection.class});
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, TElSSHTunnelConnection TunnelConnection)
	{
		invokeObjectFunc(new Object[]{Sender, TunnelConnection});
	}
}
