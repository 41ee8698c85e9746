package obnorix.PKI;

public enum TSBCMSSignerAttributesVersion {
	saVersion1,
	saVersion2;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * saVersion1 is ordinal 0 and saVersion2 is 1, not 1 and 2.
	 */
	public static TSBCMSSignerAttributesVersion fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
