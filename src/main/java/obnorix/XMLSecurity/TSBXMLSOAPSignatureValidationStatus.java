package obnorix.XMLSecurity;

public enum TSBXMLSOAPSignatureValidationStatus {
	ssvsUnknown,
	ssvsValid,
	ssvsInvalidSignature,
	ssvsInvalidReferenceDigest,
	ssvsNoKey;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order; inserting a constant shifts later values.
	 */
	public static TSBXMLSOAPSignatureValidationStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
