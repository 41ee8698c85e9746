package obnorix.PKI;

public enum TSBAuthenticodeDigestAlgorithm {
	acdUnknown,
	acdMD5,
	acdSHA1,
	acdSHA224,
	acdSHA256,
	acdSHA384,
	acdSHA512,
	acdSHA3_224,
	acdSHA3_256,
	acdSHA3_384,
	acdSHA3_512;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * acdUnknown is ordinal 0; valid ordinals run 0..10.
	 */
	public static TSBAuthenticodeDigestAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
