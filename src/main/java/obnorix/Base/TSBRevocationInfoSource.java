package obnorix.Base;

public enum TSBRevocationInfoSource {
	;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * There are no constants, so this throws ArrayIndexOutOfBoundsException for every ordinal.
	 */
	public static TSBRevocationInfoSource fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
