package obnorix.Base;

public enum TSBDSAKeyFormat {
	dsaFIPS;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBDSAKeyFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
