/*
 * Procedural value whose invoke passes an object, a TSBLong and a TSBSzSeek to the bound method
 * and returns its int result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSeek extends FpcBaseProcVarType
{
	public TSeek() {
		super();
	}
	public TSeek(TMethod _method) {
		super(_method);
	}
	public TSeek(Object object, String method, Class<?>[] parameters) {
		super(object, method, parameters);
	}

	public final int invoke(Object arg1, TSBLong arg2, TSBSzSeek arg3)
	{
		// The result is cast to Integer and unboxed, so a null or non-Integer return throws.
		return (Integer)invokeObjectFunc(new Object[] { arg1, arg2, arg3 });
	}
}
