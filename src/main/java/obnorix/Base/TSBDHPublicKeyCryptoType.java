package obnorix.Base;

public enum TSBDHPublicKeyCryptoType {
	dhpktRaw,
	dhpktPKCS1;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDHPublicKeyCryptoType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
