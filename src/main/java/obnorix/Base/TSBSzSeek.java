package obnorix.Base;

public enum TSBSzSeek {
	;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * There are no constants, so this throws ArrayIndexOutOfBoundsException for every ordinal.
	 */
	public static TSBSzSeek fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
