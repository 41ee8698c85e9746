package obnorix.Base;

public enum TSBDHKeyFormat {
	dhRaw;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBDHKeyFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
