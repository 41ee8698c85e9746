/*
 * Procedural value for a parameterless method, bound either directly or through a Callback object.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/*
	Emulation of the basic tools required for threading
*/

public final class TThreadMethod extends FpcBaseProcVarType
{
	public TThreadMethod() {
		super();
	}
	public TThreadMethod(TMethod _method) {
		super(_method);
	}
	public TThreadMethod(Object object, String method, Class<?>[] parameters) {
		super(object, method, parameters);
	}
	public TThreadMethod(Callback callback) {
		// Binds to the callback's tThreadMethodCallback, looked up by name with an empty parameter
		// list.
		super(callback, "tThreadMethodCallback", new Class<?>[]{});
	}

	public final void invoke()
	{
		// Any return value of the bound method is discarded.
		invokeObjectFunc(new Object[]{});
	}

	/**
	 * The method name here must match the string passed in the Callback constructor, since binding
	 * is by name.
	 */
	public static interface Callback
	{
		public void tThreadMethodCallback();
	}
}
