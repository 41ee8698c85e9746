/*
 * Typed wrapper that calls a bound method with an object, an int and an int array, and returns an
 * int.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TMf_Mix_Matches_Func extends FpcBaseProcVarType
{

	public TMf_Mix_Matches_Func()
	{
	}

	public TMf_Mix_Matches_Func(Object ext_obj, String method_name, Class<?>[] argClass)
	{
		super(ext_obj, method_name, argClass);
	}

	public TMf_Mix_Matches_Func(TMethod m)
	{
		super(m);
	}


	/**
	 * The int is boxed. The array is passed by reference, so the target's writes into pos reach
	 * the caller.
	 */
	public final int invoke(Object p, int v, int[] pos)
	{
		return ((Integer) this.invokeObjectFunc(new Object []{p, Integer.valueOf(v), pos})).intValue();
	}

}
