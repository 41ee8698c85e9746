package obnorix.ZIP;

public enum TSBArcReplaceMode {
	armAlways,
	armNever;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order; only 0 and 1 are accepted.
	 */
	public static TSBArcReplaceMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
