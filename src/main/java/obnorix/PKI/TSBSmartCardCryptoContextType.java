package obnorix.PKI;

public enum TSBSmartCardCryptoContextType {
	scctUndefined,
	scctSymCrypto,
	scctPKICrypto,
	scctHash,
	scctHMAC;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * scctUndefined is ordinal 0; the valid range is 0..4.
	 */
	public static TSBSmartCardCryptoContextType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
