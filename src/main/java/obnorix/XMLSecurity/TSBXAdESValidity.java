package obnorix.XMLSecurity;

public enum TSBXAdESValidity {
	xsvInvalid,
	xsvIncomplete,
	xsvValid;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order; only 0 to 2 are accepted.
	 */
	public static TSBXAdESValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
