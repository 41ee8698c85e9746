package obnorix.Base;

public enum TSBJWCompression {
	jwcNone,
	jwcDeflate;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBJWCompression fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
