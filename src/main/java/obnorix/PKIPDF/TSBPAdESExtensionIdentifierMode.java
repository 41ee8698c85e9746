package obnorix.PKIPDF;

public enum TSBPAdESExtensionIdentifierMode {
	peimNoExtensionIdentifier,
	peimESIC,
	peimADBE,
	peimADBEIfNotPresent,
	peimBoth;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0..4; peimBoth is 4.
	 */
	public static TSBPAdESExtensionIdentifierMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
