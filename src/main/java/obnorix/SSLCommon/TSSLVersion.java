/*
 * Holds a protocol version as the two bytes Major and Minor; fpcDeepCopy writes both into the
 * given record, which must be a TSSLVersion or the cast throws ClassCastException.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSSLVersion extends FpcBaseRecordType {

	public byte Major;
	public byte Minor;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public final void fpcDeepCopy(FpcBaseRecordType _dst) {
		TSSLVersion dst = ((TSSLVersion) _dst);
		dst.Major = (byte) (0xFF & this.Major);
		dst.Minor = (byte) (0xFF & this.Minor);
	}

}
