package obnorix.Base;

public enum TSBSeekOrigin {
	soFromBeginning,
	soFromCurrent,
	soFromEnd;

	/**
	 * These are aliases for the same instances, not extra constants, so values() still holds
	 * three.
	 */
	public static final TSBSeekOrigin soCurrent = soFromCurrent;
	public static final TSBSeekOrigin soEnd = soFromEnd;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSeekOrigin fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
