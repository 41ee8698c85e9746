package obnorix.Base;

public enum TSBDCOperation {
	dcUnknown,
	dcRawSign,
	dcPKCS7Sign;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDCOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
