package obnorix.Base;

public enum TSBJWECCurve {
	jwecUnknown,
	jwecP256,
	jwecP384,
	jwecP521,
	jwecBP256R1,
	jwecBP384R1,
	jwecBP512R1;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 6; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBJWECCurve fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
