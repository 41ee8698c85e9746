package obnorix.Office;

public enum TSBOfficeBinarySignatureValidationStatus {
	bsvsUnknown,
	bsvsValid,
	bsvsInvalidSignature,
	bsvsNoCertificate,
	bsvsInvalidReferenceDigest,
	bsvsInvalidPackageObjectReferenceDigest,
	bsvsInvalidApplicationObjectReferenceDigest,
	bsvsValidButNotEntries;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * An ordinal outside 0..7 throws ArrayIndexOutOfBoundsException; reordering constants changes
	 * every stored ordinal.
	 */
	public static TSBOfficeBinarySignatureValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
