package obnorix.MIME;

public enum TSeekOrigin {
	soBeginning,
	soCurrent,
	soEnd;

	/**
	 * soBeginning is 0, soCurrent 1 and soEnd 2, following declaration order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSeekOrigin fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
