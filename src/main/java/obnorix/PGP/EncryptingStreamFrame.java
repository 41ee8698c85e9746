/*
 * Record type carrying a single TElPGPEncryptingStream reference in its owner field.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class EncryptingStreamFrame extends FpcBaseRecordType {
	public TElPGPEncryptingStream owner;

	public EncryptingStreamFrame() {
	}
}
