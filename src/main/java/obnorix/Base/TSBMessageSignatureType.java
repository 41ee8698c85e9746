package obnorix.Base;

public enum TSBMessageSignatureType {
	mstPublicKey,
	mstMAC;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBMessageSignatureType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
