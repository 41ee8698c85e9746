package obnorix.Base;

public enum TSBASN1StreamAccess {
	saStoreStream;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBASN1StreamAccess fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
