package obnorix.MIME;

public enum TSBDomainKeysSignerState {
	dksHeaders,
	dksBody;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; other values throw ArrayIndexOutOfBoundsException.
	 */
	public static TSBDomainKeysSignerState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
