package obnorix.Base;

public enum TSBDumperContentType {
	dctString,
	dctBinary;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDumperContentType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
