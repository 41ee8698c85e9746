/*
 * Holds an XPath boolean result together with a NaN flag. A new instance starts false and NaN
 * until an evaluator sets both fields.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;

public class TElBoolean extends TObject {
	boolean m_bValue;
	boolean m_bIsNaN;

	public final boolean isNaN() {
		return m_bIsNaN;
	}

	public final boolean getValue() {
		return m_bValue;
	}

	public TElBoolean() {
		m_bIsNaN = true;
		m_bValue = false;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
