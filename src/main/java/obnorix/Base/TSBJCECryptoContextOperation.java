package obnorix.Base;

/**
 * Shares names with TSBBuiltInCryptoContextOperation, but ccoSignDetached is 3 here, not 5.
 */
public enum TSBJCECryptoContextOperation {
	ccoUndefined,
	ccoEncrypt,
	ccoDecrypt,
	ccoSignDetached,
	ccoVerifyDetached,
	ccoHash,
	ccoMac;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJCECryptoContextOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
