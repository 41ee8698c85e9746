package obnorix.Base;

public enum TSBOperationErrorHandling {
	oehTryAllItems;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBOperationErrorHandling fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
