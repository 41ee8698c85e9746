package obnorix.Base;

public enum TSBRemoteSignatureType {
	rstPKCS1,
	rstCMS;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBRemoteSignatureType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
