/*
 * Record type carrying a single TElPGPDecryptingStream reference in its owner field.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class DecryptingStreamFrame extends FpcBaseRecordType {
	public TElPGPDecryptingStream owner;

	public DecryptingStreamFrame() {
	}
}
