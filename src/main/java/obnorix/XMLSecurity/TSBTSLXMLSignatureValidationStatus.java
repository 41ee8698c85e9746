package obnorix.XMLSecurity;

public enum TSBTSLXMLSignatureValidationStatus {
	txvsUnknown,
	txvsValid,
	txvsInvalidSignature,
	txvsNoCertificate,
	txvsInvalidReferenceDigest;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order; inserting a constant shifts later values.
	 */
	public static TSBTSLXMLSignatureValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
