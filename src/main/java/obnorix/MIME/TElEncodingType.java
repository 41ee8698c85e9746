package obnorix.MIME;

public enum TElEncodingType {
	etNotEncoded,
	etBase64,
	etQuotedPrintable;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Inverse of fpcOrdinal; values outside 0 to 2 throw ArrayIndexOutOfBoundsException.
	 */
	public static TElEncodingType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
