package obnorix.DC;

public enum TSBDCMDCVerificationResult {
	mdcSuccess,
	mdcFailure,
	mdcExpired;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Inverse of fpcOrdinal; reordering the constants changes which value each stored ordinal maps
	 * to.
	 */
	public static TSBDCMDCVerificationResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
