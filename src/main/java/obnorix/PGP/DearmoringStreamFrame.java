/*
 * Record type whose one field refers to a TElPGPDearmoringStream instance.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class DearmoringStreamFrame extends FpcBaseRecordType {
	public TElPGPDearmoringStream self;

	public DearmoringStreamFrame() {
	}
}
