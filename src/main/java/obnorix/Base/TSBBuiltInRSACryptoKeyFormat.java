package obnorix.Base;

public enum TSBBuiltInRSACryptoKeyFormat {
	rsaPKCS1,
	rsaOAEP,
	rsaPSS;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBBuiltInRSACryptoKeyFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
