package obnorix.Office;

public enum TSBOfficeOpenXMLEmbedCertificate {
	ecInSignature,
	ecInCertificatePart,
	ecInSignedCertificatePart,
	ecNone;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * ecNone is ordinal 3, not 0; a zero ordinal maps to ecInSignature.
	 */
	public static TSBOfficeOpenXMLEmbedCertificate fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
