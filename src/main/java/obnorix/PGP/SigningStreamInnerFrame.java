/*
 * Record type holding a single TElPGPSigningStream reference in its $self field.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class SigningStreamInnerFrame extends FpcBaseRecordType {
	public TElPGPSigningStream $self;

	public SigningStreamInnerFrame() {
	}
}
