/*
 * Holds the parameters of a temporary key: an algorithm code, a bit size or a curve name, and a
 * private copy of the key data. All of these are fixed when the key is built and read through
 * getters. The bit-size constructor sets algorithm 29697 and an empty curve, and the curve
 * constructor sets 29701 and zero bits.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

class TElKeyVaultTempKey extends TObject {
	protected int FAlgorithm;
	protected int FBits;
	protected String FCurve;
	protected byte[] FData;
	@Override
	public void Destroy() {
		String[] curveHolder = new String[1];
		system.fpc_initialize_array_unicodestring(curveHolder,0);
		curveHolder[0] = FCurve;
		SBUtils.releaseString(curveHolder);
		FCurve = curveHolder[0];
		byte[][] dataHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(dataHolder,0);
		dataHolder[0] = FData;
		SBUtils.releaseArray(dataHolder);
		FData = dataHolder[0];
		super.Destroy();
	}

	public TElKeyVaultTempKey() {
	}

	public TElKeyVaultTempKey(int bits, byte[] data) {
		FAlgorithm = 29697;
		FBits = bits;
		FCurve = SBStrUtils.EmptyString;
		FData = SBBufferUtils.cloneArray(data);
	}

	public TElKeyVaultTempKey(String curve, byte[] data) {
		FAlgorithm = 29701;
		FBits = 0;
		FCurve = curve;
		FData = SBBufferUtils.cloneArray(data);
	}

	public int getAlgorithm() {
		return FAlgorithm;
	}

	public int getBits() {
		return FBits;
	}

	public String getCurve() {
		return FCurve;
	}

	public byte[] getData() {
		return FData;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
