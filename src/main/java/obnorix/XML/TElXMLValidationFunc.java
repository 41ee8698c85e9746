/*
 * Wraps a method reference that takes one char and returns a boolean, giving it a typed invoke
 * call.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TElXMLValidationFunc extends FpcBaseProcVarType
{
	public TElXMLValidationFunc() {
		super();
	}

	public TElXMLValidationFunc(Object object, String methodName, Class[] methodArgs) {
		super(object, methodName, methodArgs);
	}

	public TElXMLValidationFunc(TMethod method) {
		super(method);
	}

	public final boolean invoke(char ch)
	{
		// The char is boxed into the argument array and the result unboxed. A null result would
		// throw NullPointerException.
		return (Boolean)this.invokeObjectFunc(new Object[] { ch });
	}
}
