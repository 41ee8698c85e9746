package obnorix.Base;

public enum TSBBuiltInRSAPublicKeyCryptoType {
	rsapktPKCS1,
	rsapktOAEP,
	rsapktPSS,
	rsapktSSL3;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBBuiltInRSAPublicKeyCryptoType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
