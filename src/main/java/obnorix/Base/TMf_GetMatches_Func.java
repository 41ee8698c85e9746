/*
 * Typed wrapper that calls a bound method with an object and a result array, and returns an int.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TMf_GetMatches_Func extends FpcBaseProcVarType
{

	public TMf_GetMatches_Func()
	{
	}

	public TMf_GetMatches_Func(Object ext_obj, String method_name, Class<?>[] argClass)
	{
		super(ext_obj, method_name, argClass);
	}

	public TMf_GetMatches_Func(TMethod m)
	{
		super(m);
	}


	/**
	 * Unboxes the result as Integer, so a target that returns null or another type throws here.
	 */
	public final int invoke(Object p, int[] Result)
	{
		return ((Integer) this.invokeObjectFunc(new Object []{p, Result})).intValue();
	}

}
