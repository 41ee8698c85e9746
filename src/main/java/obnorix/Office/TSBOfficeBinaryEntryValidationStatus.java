package obnorix.Office;

public enum TSBOfficeBinaryEntryValidationStatus {
	bevsUnknown,
	bevsValid,
	bevsInvalidSignature,
	bevsInvalidDigest,
	bevsEntryIsMissing,
	bevsEntryNotSigned;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Maps back by declaration order; an ordinal outside 0..5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TSBOfficeBinaryEntryValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
