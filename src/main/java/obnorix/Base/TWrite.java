/*
 * Procedural value that passes an object, a byte array and an int to the bound method and returns
 * its int result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TWrite extends FpcBaseProcVarType
{
	public TWrite() {
		super();
	}
	public TWrite(TMethod _method) {
		super(_method);
	}
	public TWrite(Object object, String method, Class<?>[] parameters) {
		super(object, method, parameters);
	}

	public final int invoke(Object arg1, byte[] arg2, int arg3)
	{
		// A null or non-Integer result throws on the cast and unboxing.
		return (Integer)invokeObjectFunc(new Object[] { arg1, arg2, arg3 });
	}
}
