package obnorix.Base;

public enum TSBKeyContainerAccessMode {
	kcamDefault,
	kcamInstant;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBKeyContainerAccessMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
