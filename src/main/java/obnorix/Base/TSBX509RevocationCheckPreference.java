package obnorix.Base;

public enum TSBX509RevocationCheckPreference {
	rcpPreferCRL,
	rcpPreferOCSP,
	rcpCheckBoth;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBX509RevocationCheckPreference fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
