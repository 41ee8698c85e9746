package obnorix.Base;

/**
 * The names overlap TSBJCECryptoContextOperation but the ordinals differ, for example ccoHash.
 */
public enum TSBBuiltInCryptoContextOperation {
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
	 * Valid ordinals are 0 to 7; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBBuiltInCryptoContextOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
