/*
 * Record type whose single field holds a reference to a TElPGPWriter.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class PGPWriterFrame extends FpcBaseRecordType {
	public TElPGPWriter $self;

	public PGPWriterFrame() {
	}
}
