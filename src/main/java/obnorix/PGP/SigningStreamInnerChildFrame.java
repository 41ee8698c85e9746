/*
 * Record type whose only field links it to an enclosing SigningStreamInnerFrame record.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class SigningStreamInnerChildFrame extends FpcBaseRecordType {
	public SigningStreamInnerFrame $parentfp;

	public SigningStreamInnerChildFrame() {
	}
}
