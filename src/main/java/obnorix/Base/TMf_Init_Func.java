/*
 * Typed wrapper that calls a bound method with one object argument and ignores any return value.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TMf_Init_Func extends FpcBaseProcVarType
{

	public TMf_Init_Func()
	{
	}

	public TMf_Init_Func(Object ext_obj, String method_name, Class<?>[] argClass)
	{
		super(ext_obj, method_name, argClass);
	}

	public TMf_Init_Func(TMethod m)
	{
		super(m);
	}


	/**
	 * Packs the argument into a one-element array for invokeObjectFunc.
	 */
	public final void invoke(Object p)
	{
		this.invokeObjectFunc(new Object []{p});
	}

}
