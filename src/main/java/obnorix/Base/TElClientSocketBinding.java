/*
 * Client-side socket binding that adds a local port range to the base binding and copies it in
 * assign when the source is also a client binding. create emulates a virtual class constructor: it
 * looks up create__fpcvirtualclassmethod__ on the given class through CreateProcVar, so a subclass
 * declaring its own version is built by it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElClientSocketBinding extends TElCustomSocketBinding
{
	protected int  FPortRangeFrom = 0;
	protected int  FPortRangeTo = 0;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static TElClientSocketBinding create(Class<? extends TElCustomSocketBinding> Self)
	{
		// Dispatches to the class's own create__fpcvirtualclassmethod__ (virtual class method)
		CreateProcVar createMethod = new CreateProcVar();
		new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(createMethod);
		return createMethod.invoke();
	}

	/**
	 * Ignores Self and always returns a new TElClientSocketBinding.
	 */
	public static TElClientSocketBinding create__fpcvirtualclassmethod__(Class<? extends TElCustomSocketBinding> Self)
	{
		TElClientSocketBinding newTElClientSocketBinding;
		newTElClientSocketBinding = new TElClientSocketBinding();
		return newTElClientSocketBinding;
	}


	@Override
	public void assign(TElCustomSocketBinding source)
	{
		super.assign(source);

		// A source that is not a client binding copies only base fields, leaving the port range
		// unchanged.
		if (source instanceof TElClientSocketBinding)
		{
			FPortRangeFrom = ((TElClientSocketBinding) source).FPortRangeFrom;
			FPortRangeTo = ((TElClientSocketBinding) source).FPortRangeTo;
		}
	}

	public TElClientSocketBinding()
	{
	}

	public void setPortRangeFrom(int value)
	{
		FPortRangeFrom = value;
	}
	public void setPortRangeTo(int value)
	{
		FPortRangeTo = value;
	}
	public int getPortRangeFrom()
	{
		return FPortRangeFrom;
	}
	public int getPortRangeTo()
	{
		return FPortRangeTo;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}	// to be called in unit initialization

	/**
	 * Binds a named method as a callable; invoke calls it with no arguments and casts the result
	 * to TElClientSocketBinding.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}

		public CreateProcVar(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateProcVar(TMethod method)
		{
			super(method);
		}

		public final TElClientSocketBinding invoke()
		{
			return (TElClientSocketBinding) invokeObjectFunc(new Object[0]);
		}
	}
}
