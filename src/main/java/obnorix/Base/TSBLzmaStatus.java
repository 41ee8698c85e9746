package obnorix.Base;

public enum TSBLzmaStatus {
	LZMA_STATUS_NOT_SPECIFIED;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBLzmaStatus fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
