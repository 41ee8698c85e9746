package obnorix.Base;

public enum TSBPKCS7IssuerType {
	itIssuerAndSerialNumber,
	itSubjectKeyIdentifier;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBPKCS7IssuerType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
