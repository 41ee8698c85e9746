/*
 * Record type whose single field holds a reference to a TElPGPClearTextVerifyingStream.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class ClearTextFrameA extends FpcBaseRecordType {
	public TElPGPClearTextVerifyingStream $self;

	public ClearTextFrameA() {
	}
}
