/*
 * Record type with no fields; the constructor does no work at all.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class PGPFrame extends FpcBaseRecordType {
	public PGPFrame() {
	}
}
