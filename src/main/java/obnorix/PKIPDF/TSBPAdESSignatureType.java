package obnorix.PKIPDF;

public enum TSBPAdESSignatureType {
	pastBasic,
	pastEnhanced,
	pastDocumentTimestamp;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * pastBasic is 0 and pastDocumentTimestamp is 2; others throw.
	 */
	public static TSBPAdESSignatureType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
