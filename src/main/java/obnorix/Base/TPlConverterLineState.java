package obnorix.Base;

public enum TPlConverterLineState {
	lsStarted,
	lsFinished;

	/**
	 * Ordinals follow declaration order, so reordering constants changes every stored int.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TPlConverterLineState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
