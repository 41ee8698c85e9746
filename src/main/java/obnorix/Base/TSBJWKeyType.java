package obnorix.Base;

public enum TSBJWKeyType {
	jwkUnknown,
	jwkEllipticCurve,
	jwkOctetSequence,
	jwkRSA;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBJWKeyType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
