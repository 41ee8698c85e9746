package obnorix.Office;

public enum TSBOfficeOpenXMLPartValidationStatus {
	pvsUnknown,
	pvsValid,
	pvsInvalidSignature,
	pvsInvalidDigest,
	pvsPartIsMissing,
	pvsInvalidContentType;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Maps back by declaration order; an ordinal outside 0..5 throws.
	 */
	public static TSBOfficeOpenXMLPartValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
