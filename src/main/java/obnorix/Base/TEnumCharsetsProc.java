/*
 * Wraps a procedure variable taking four strings and a context object and returning a boolean. It
 * can be bound by target object and method name, from a TMethod, or from a Callback
 * implementation; invoke passes the arguments as an array and unboxes the Boolean result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TEnumCharsetsProc extends FpcBaseProcVarType {
	public TEnumCharsetsProc() {
		super();
	}
	
	public TEnumCharsetsProc(Object aData, String aCode, Class[] aParams) {
		super(aData, aCode, aParams);
	}
	
	public TEnumCharsetsProc(TMethod baseVariable) {
		super(baseVariable);
	}
	
	/**
	 * Looks up tEnumCharsetsProcCallback on the callback by name and copies that binding into this
	 * instance's method.
	 */
	public TEnumCharsetsProc(Callback callback) {
		FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(callback, "tEnumCharsetsProcCallback", new Class[] { String.class, String.class, String.class, String.class, Object.class});
		callbackProc.method.fpcDeepCopy(method);
	}
	
	public interface Callback {
		boolean tEnumCharsetsProcCallback(final String ansi, final String decoded, final String utf8, final String utf16, Object tcontext);
	}
	
	
	public final boolean invoke(final String ansi, final String decoded, final String utf8, final String utf16, Object tcontext) {
		return (Boolean)invokeObjectFunc(new Object[] { ansi, decoded, utf8, utf16, tcontext});
	}
}
