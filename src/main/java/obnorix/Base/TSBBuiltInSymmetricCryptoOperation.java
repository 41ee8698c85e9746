package obnorix.Base;

public enum TSBBuiltInSymmetricCryptoOperation {
	/**
	 * Ordinal 0 means no operation, so a zero-initialised int maps to coNone.
	 */
	coNone,
	coEncryption,
	coDecryption;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBBuiltInSymmetricCryptoOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
