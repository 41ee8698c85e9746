package obnorix.Base;

public enum TSBOAuth2PKCEMode {
	pkceNone,
	pkcePlain,
	pkceS256;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBOAuth2PKCEMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
