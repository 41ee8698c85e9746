package obnorix.Office;

public enum TSBOpenOfficeEntryValidationStatus {
	oevsUnknown,
	oevsValid,
	oevsInvalidSignature,
	oevsInvalidDigest,
	oevsEntryIsMissing;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Maps back by declaration order; an ordinal outside 0..4 throws.
	 */
	public static TSBOpenOfficeEntryValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
