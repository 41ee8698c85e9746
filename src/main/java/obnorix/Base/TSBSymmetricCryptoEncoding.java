package obnorix.Base;

public enum TSBSymmetricCryptoEncoding {
	skeBinary,
	skeBase64;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBSymmetricCryptoEncoding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
