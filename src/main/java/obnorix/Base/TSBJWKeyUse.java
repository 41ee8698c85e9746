package obnorix.Base;

public enum TSBJWKeyUse {
	jwuseUnknown,
	jwuseSignature,
	jwuseEncryption;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBJWKeyUse fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
