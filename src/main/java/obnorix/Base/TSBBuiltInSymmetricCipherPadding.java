package obnorix.Base;

public enum TSBBuiltInSymmetricCipherPadding {
	cpNone,
	cpPKCS5,
	cpANSIX923;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBBuiltInSymmetricCipherPadding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
