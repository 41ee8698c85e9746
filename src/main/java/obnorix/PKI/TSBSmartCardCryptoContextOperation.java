package obnorix.PKI;

public enum TSBSmartCardCryptoContextOperation {
	sccoEncrypt,
	sccoDecrypt,
	sccoSignDetached,
	sccoVerifyDetached,
	sccoHash;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * sccoEncrypt is ordinal 0 here, unlike the PKCS#11 operation enum.
	 */
	public static TSBSmartCardCryptoContextOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
