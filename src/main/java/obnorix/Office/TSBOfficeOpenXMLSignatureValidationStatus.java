package obnorix.Office;

public enum TSBOfficeOpenXMLSignatureValidationStatus {
	svsUnknown,
	svsValid,
	svsInvalidSignature,
	svsNoCertificate,
	svsInvalidReferenceDigest,
	svsInvalidPackageObjectReferenceDigest,
	svsInvalidApplicationObjectReferenceDigest,
	svsValidButNotParts;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals run 0..7 in declaration order; reordering constants breaks stored values.
	 */
	public static TSBOfficeOpenXMLSignatureValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
