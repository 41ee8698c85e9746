/*
 * Record type whose single field refers to a TElPGPProcessingUnit instance.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class PGPProcessingUnitFrame extends FpcBaseRecordType {
	public TElPGPProcessingUnit unit;

	public PGPProcessingUnitFrame() {
	}
}
