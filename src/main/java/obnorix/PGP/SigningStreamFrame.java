/*
 * Record type whose single field holds a reference to a TElPGPSigningStream.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class SigningStreamFrame extends FpcBaseRecordType {
	public TElPGPSigningStream $self;

	public SigningStreamFrame() {
	}
}
