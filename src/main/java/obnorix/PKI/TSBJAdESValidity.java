package obnorix.PKI;

public enum TSBJAdESValidity {
	jasvInvalid,
	jasvIncomplete,
	jasvValid;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The order is invalid (0), incomplete (1), valid (2).
	 */
	public static TSBJAdESValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
