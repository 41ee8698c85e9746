package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHWindowChangedEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshWindowChangedEventCallback(TObject Sender, int Cols, int Rows, int Width, int Height);
	}

	public TSSHWindowChangedEvent()
	{}

	public TSSHWindowChangedEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHWindowChangedEvent(TMethod u)
	{
		super(u);
	}

	/**
	 * The handler is bound through a temporary proc var, whose method is then copied into this
	 * one.
	 */
	public TSSHWindowChangedEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// The name and parameter classes must match Callback's declaration exactly, with int.class
		// for the four ints.
		procVar = new FpcBaseProcVarType(callback, "tsshWindowChangedEventCallback", new Class[]{TObject.class, int.class, int.class, int.class, int.class});
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, int Cols, int Rows, int Width, int Height)
	{
		// Arguments are boxed in declaration order: Sender, Cols, Rows, Width, Height.
		invokeObjectFunc(new Object[]{Sender, Cols, Rows, Width, Height});
	}
}
