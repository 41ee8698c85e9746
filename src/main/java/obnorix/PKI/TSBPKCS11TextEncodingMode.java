package obnorix.PKI;

public enum TSBPKCS11TextEncodingMode {
	temStandard,
	temANSI,
	temSmart;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * temStandard is ordinal 0; the valid range is 0..2.
	 */
	public static TSBPKCS11TextEncodingMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
