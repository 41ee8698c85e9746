package obnorix.Base;

public enum TSBCloseReason {
	crError,
	crClose;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBCloseReason fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
