/*
 * Holds one page of a conversion table: a prefix bit set, character and high-byte arrays, low and
 * high index bounds, and a link to a prior page and character. A new record starts with empty
 * arrays.
 */
package obnorix.Base;

import java.util.BitSet;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TPlConversionPage extends FpcBaseRecordType {
	public BitSet Prefixes;

	public short[] Chars;

	public byte[] HiBytes;

	public byte CharsLoIndex;

	public byte CharsHiIndex;

	public byte PriorPageIndex;

	public byte PriorPageChar;

	public final void fpcInitializeRec() {
		Chars = new short[0];
		HiBytes = new byte[0];
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType target) {
		// Byte fields are copied by value, but Prefixes, Chars and HiBytes are shared with the
		// target, not cloned.
		TPlConversionPage dst = (TPlConversionPage)target;
		dst.Prefixes = Prefixes;
		dst.Chars = Chars;
		dst.HiBytes = HiBytes;
		dst.CharsLoIndex = (byte) ((CharsLoIndex & 0xff));
		dst.CharsHiIndex = (byte) ((CharsHiIndex & 0xff));
		dst.PriorPageIndex = (byte) ((PriorPageIndex & 0xff));
		dst.PriorPageChar = (byte) ((PriorPageChar & 0xff));
	}

	public static void fpc_init_typed_consts_helper() {
	}


	static {
		fpc_init_typed_consts_helper();
	}

}
