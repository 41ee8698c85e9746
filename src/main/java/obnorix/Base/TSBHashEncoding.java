package obnorix.Base;

public enum TSBHashEncoding {
	heBinary,
	heBase64;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBHashEncoding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
