/*
 * Wraps a procedure variable taking one object and returning an int; invoke forwards the data and
 * unboxes the Integer result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class THREAD_FUNC_TYPE extends FpcBaseProcVarType {
	public THREAD_FUNC_TYPE() {
		super();
	}
	
	public THREAD_FUNC_TYPE(Object aData, String aCode, Class[] aParams) {
		super(aData, aCode, aParams);
	}
	
	public THREAD_FUNC_TYPE(TMethod baseVariable) {
		super(baseVariable);
	}
	
	public final int invoke(Object data) {
		return (Integer)invokeObjectFunc(new Object[] { data});
	}
}
