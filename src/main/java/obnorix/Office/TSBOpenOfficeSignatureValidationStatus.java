package obnorix.Office;

public enum TSBOpenOfficeSignatureValidationStatus {
	osvsUnknown,
	osvsValid,
	osvsInvalidSignature,
	osvsNoCertificate,
	osvsInvalidReferenceDigest,
	osvsValidButNotEntries;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Maps back by declaration order; an ordinal outside 0..5 throws.
	 */
	public static TSBOpenOfficeSignatureValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
