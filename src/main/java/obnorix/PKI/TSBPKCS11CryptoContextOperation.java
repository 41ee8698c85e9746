package obnorix.PKI;

public enum TSBPKCS11CryptoContextOperation {
	ccoUndefined,
	ccoEncrypt,
	ccoDecrypt,
	ccoSign,
	ccoVerify,
	ccoSignDetached,
	ccoVerifyDetached,
	ccoHash;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * ccoUndefined is 0, so ccoEncrypt is ordinal 1 here.
	 */
	public static TSBPKCS11CryptoContextOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
