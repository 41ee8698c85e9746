package obnorix.PKI;

public enum TSBAuthenticodeStatementType {
	acsUnknown,
	acsIndividual,
	acsCommercial;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * acsUnknown is ordinal 0; anything outside 0..2 throws.
	 */
	public static TSBAuthenticodeStatementType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
