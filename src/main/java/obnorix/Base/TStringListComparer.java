/*
 * Package-private procedural value that calls the bound method with a TElStringList and two ints
 * and returns its int result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

final class TStringListComparer extends FpcBaseProcVarType
{
	public TStringListComparer() {
		super();
	}
	public TStringListComparer(TMethod _method) {
		super(_method);
	}
	public TStringListComparer(Object object, String method, Class<?>[] parameters) {
		super(object, method, parameters);
	}

	public final int invoke(TElStringList arg1, int arg2, int arg3)
	{
		// The two ints are boxed into the argument array; a null result throws when unboxed.
		return (Integer)invokeObjectFunc(new Object[] { arg1, arg2, arg3 });
	}
}
