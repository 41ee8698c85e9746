/*
 * Wraps a procedure variable taking one object; invoke forwards the value and discards any result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TFree extends FpcBaseProcVarType {
	public TFree() {
		super();
	}
	
	public TFree(Object aData, String aCode, Class[] aParams) {
		super(aData, aCode, aParams);
	}
	
	public TFree(TMethod baseVariable) {
		super(baseVariable);
	}
	
	public final void invoke(Object value) {
		invokeObjectFunc(new Object[] { value});
	}
}
