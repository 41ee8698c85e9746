package obnorix.PKI;

public enum TSBAuthenticodeTimestampType {
	actLegacy,
	actTrusted;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; other values throw.
	 */
	public static TSBAuthenticodeTimestampType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
