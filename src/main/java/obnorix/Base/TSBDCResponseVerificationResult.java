package obnorix.Base;

public enum TSBDCResponseVerificationResult {
	rvrSuccess,
	rvrBadSignature,
	rvrExpired,
	rvrUnsigned,
	rvrUnsupported;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 4; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDCResponseVerificationResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
