package obnorix.Base;

public enum TSBCryptoEngineType {
	cetDefault;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBCryptoEngineType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
