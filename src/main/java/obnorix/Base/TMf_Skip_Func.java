/*
 * Typed wrapper that calls a bound method with an object and an int count, returning nothing.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TMf_Skip_Func extends FpcBaseProcVarType
{

	public TMf_Skip_Func()
	{
	}

	public TMf_Skip_Func(Object ext_obj, String method_name, Class<?>[] argClass)
	{
		super(ext_obj, method_name, argClass);
	}

	public TMf_Skip_Func(TMethod m)
	{
		super(m);
	}


	/**
	 * Boxes the count with Integer.valueOf; any value the target returns is dropped.
	 */
	public final void invoke(Object p, int Skip)
	{
		this.invokeObjectFunc(new Object []{p, Integer.valueOf(Skip)});
	}

}
