package obnorix.Base;

public enum TSBPublicKeyCryptoEncoding {
	pkeBinary,
	pkeBase64;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBPublicKeyCryptoEncoding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
