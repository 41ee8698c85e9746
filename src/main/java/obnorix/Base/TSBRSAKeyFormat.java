package obnorix.Base;

public enum TSBRSAKeyFormat {
	rsaPKCS1,
	rsaOAEP,
	rsaPSS;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBRSAKeyFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
