/*
 * Typed wrapper that calls a bound method with one object argument and returns its int result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TMf_GetPointerToCurrentPos_Func extends FpcBaseProcVarType
{

	public TMf_GetPointerToCurrentPos_Func()
	{
	}

	public TMf_GetPointerToCurrentPos_Func(Object ext_obj, String method_name, Class<?>[] argClass)
	{
		super(ext_obj, method_name, argClass);
	}

	public TMf_GetPointerToCurrentPos_Func(TMethod m)
	{
		super(m);
	}


	/**
	 * The return value is cast to Integer and unboxed, so a null or non-Integer result throws.
	 */
	public final int invoke(Object p)
	{
		return ((Integer) this.invokeObjectFunc(new Object []{p})).intValue();
	}

}
