package obnorix.Base;

public enum TSBKeySizeLookupOption {
	ksloSmaller;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBKeySizeLookupOption fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
