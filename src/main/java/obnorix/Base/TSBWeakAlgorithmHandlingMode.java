package obnorix.Base;

public enum TSBWeakAlgorithmHandlingMode {
	wahIgnore,
	wahWarning,
	wahError;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBWeakAlgorithmHandlingMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
