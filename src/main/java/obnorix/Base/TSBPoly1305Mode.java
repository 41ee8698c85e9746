package obnorix.Base;

public enum TSBPoly1305Mode {
	pmDefault,
	pmOpenSSH,
	pmSSL;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBPoly1305Mode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
