package obnorix.Base;

public enum TSBJWValidationResult {
	jwvrSuccess,
	jwvrInvalidSignature,
	jwvrNotSigned,
	jwvrKeyNotFound,
	jwvrFailure,
	jwvrInvalidInput;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 5; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBJWValidationResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
