/*
 * Holds a byte pair, Page and Char, as a record; fpcDeepCopy copies both fields into another
 * record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TPlUCSToMultiByteItem extends FpcBaseRecordType {
	public byte Page;
	
	public byte Char;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TPlUCSToMultiByteItem() {
	}
	
	
	
	public void fpcDeepCopy(FpcBaseRecordType _dst) {
		final TPlUCSToMultiByteItem dst = (TPlUCSToMultiByteItem)_dst;
		// Masking with 0xFF and casting back to byte leaves the value unchanged.
		dst.Page = (byte)(this.Page & 0xFF);
		dst.Char = (byte)(this.Char & 0xFF);
	}
	
	
	
	// *****************************
	// * Fields Initialization Routines
	// *****************************
	public static void fpc_init_typed_consts_helper() {
	}
	
	
}
