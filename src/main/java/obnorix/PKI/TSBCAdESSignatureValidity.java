package obnorix.PKI;

public enum TSBCAdESSignatureValidity {
	asvValid,
	asvInvalid;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * asvValid is ordinal 0 and asvInvalid is 1; others throw.
	 */
	public static TSBCAdESSignatureValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
