package obnorix.PKI;

public enum TSBSmartCardCryptoObjectOperation {
	;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * There are no constants, so every call throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBSmartCardCryptoObjectOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
