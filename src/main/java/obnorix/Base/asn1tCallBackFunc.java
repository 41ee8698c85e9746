/*
 * Procedural value for a boolean function of eight arguments (three byte arrays, a short, a
 * boolean and three ints), bound directly or through a Callback.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class asn1tCallBackFunc extends FpcBaseProcVarType
{
	public asn1tCallBackFunc() {
		super();
	}
	public asn1tCallBackFunc(TMethod _method) {
		super(_method);
	}
	public asn1tCallBackFunc(Object object, String method, Class<?>[] parameters) {
		super(object, method, parameters);
	}
	public asn1tCallBackFunc(Callback callback) throws ClassNotFoundException {
		// "[B" is the JVM class name for byte[], so this parameter list matches the Callback
		// method's signature exactly and the by-name lookup can find it.
		super(callback, "asn1tCallBackFuncCallback", new Class<?>[] { Class.forName("[B"), Short.TYPE, Boolean.TYPE, Class.forName("[B"), Integer.TYPE, Integer.TYPE, Class.forName("[B"), Integer.TYPE });
	}

	public final boolean invoke(byte[] arg1, short arg2, boolean arg3, byte[] arg4, int arg5, int arg6, byte[] arg7, int arg8)
	{
		// Primitives are boxed into the argument array and the Boolean result is unboxed, so a
		// null return throws.
		return (Boolean)invokeObjectFunc(new Object[] { arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8 });
	}

	public static interface Callback
	{
		public boolean asn1tCallBackFuncCallback(byte[] arg1, short arg2, boolean arg3, byte[] arg4, int arg5, int arg6, byte[] arg7, int arg8);
	}
}
