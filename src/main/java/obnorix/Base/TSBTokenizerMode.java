package obnorix.Base;

public enum TSBTokenizerMode {
	tAll,
	tNext,
	tRest;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBTokenizerMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
