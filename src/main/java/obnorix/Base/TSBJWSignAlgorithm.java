package obnorix.Base;

/**
 * jwsalUnknown is 0 and jwsalNone is last at 16, so they differ.
 */
public enum TSBJWSignAlgorithm {
	jwsalUnknown,
	jwsalHS256,
	jwsalHS384,
	jwsalHS512,
	jwsalRS256,
	jwsalRS384,
	jwsalRS512,
	jwsalES256,
	jwsalES384,
	jwsalES512,
	jwsalPS256,
	jwsalPS384,
	jwsalPS512,
	jwsalBP256R1,
	jwsalBP384R1,
	jwsalBP512R1,
	jwsalNone;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 16; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBJWSignAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
