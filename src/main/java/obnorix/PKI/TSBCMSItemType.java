package obnorix.PKI;

public enum TSBCMSItemType {
	citCertificate,
	citCRL,
	citOCSPResponse,
	citTimestamp;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0..3; others throw ArrayIndexOutOfBoundsException.
	 */
	public static TSBCMSItemType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
