package obnorix.PKIPDF;

public enum TSBPAdESSignatureSizeEstimationStrategy {
	psesBasic,
	psesSmart,
	psesSmartAndTrialTimestamp,
	psesPredefinedSize;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * psesBasic is ordinal 0; the valid range is 0..3.
	 */
	public static TSBPAdESSignatureSizeEstimationStrategy fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
