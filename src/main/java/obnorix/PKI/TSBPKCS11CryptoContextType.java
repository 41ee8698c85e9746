package obnorix.PKI;

public enum TSBPKCS11CryptoContextType {
	cctUndefined,
	cctSymCrypto,
	cctPKICrypto,
	cctHash,
	cctHMAC;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * cctUndefined is ordinal 0; the valid range is 0..4.
	 */
	public static TSBPKCS11CryptoContextType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
