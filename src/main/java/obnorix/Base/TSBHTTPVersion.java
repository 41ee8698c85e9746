package obnorix.Base;

public enum TSBHTTPVersion {
	hvHTTP10,
	hvHTTP11;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBHTTPVersion fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
