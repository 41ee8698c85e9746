package obnorix.Base;

public enum TSBPublicKeyVerificationResult {
	pkvrSuccess,
	pkvrInvalidSignature,
	pkvrKeyNotFound,
	pkvrFailure;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBPublicKeyVerificationResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
