package obnorix.Base;

public enum TSBKeyStoreFormat {
	ksfRaw,
	ksfPKCS8;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBKeyStoreFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
