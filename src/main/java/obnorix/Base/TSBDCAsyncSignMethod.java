package obnorix.Base;

public enum TSBDCAsyncSignMethod {
	asmPKCS1,
	asmPKCS7;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDCAsyncSignMethod fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
