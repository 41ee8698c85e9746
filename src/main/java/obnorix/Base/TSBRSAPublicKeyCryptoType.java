package obnorix.Base;

public enum TSBRSAPublicKeyCryptoType {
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
	public static TSBRSAPublicKeyCryptoType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
