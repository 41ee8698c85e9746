package obnorix.Base;

public enum TSBCaseConversion {
	sccNone,
	sccLower,
	sccUpper;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBCaseConversion fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
