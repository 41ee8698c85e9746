package obnorix.Base;

public enum TSBTraceDestination {
	tdDefault;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBTraceDestination fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
