package obnorix.Base;

public enum TSBJWDecryptionResult {
	jwdrSuccess,
	jwdrInvalidInput,
	jwdrKeyNotFound,
	jwdrInvalidAuthTag,
	jwdrInvalidCompression,
	jwdrFailure;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 5; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBJWDecryptionResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
