/*
 * Record type holding a single TElPGPClearTextVerifyingStream reference, unset until assigned.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class ClearTextFrameB extends FpcBaseRecordType {
	public TElPGPClearTextVerifyingStream $self;

	public ClearTextFrameB() {
	}
}
