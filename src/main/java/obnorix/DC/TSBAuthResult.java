package obnorix.DC;

public enum TSBAuthResult {
	arSuccess,
	arFailure,
	arFurtherAuthNeeded;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Inverse of fpcOrdinal; ordinals outside 0..2, including negatives, throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TSBAuthResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
