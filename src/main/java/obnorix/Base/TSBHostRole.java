package obnorix.Base;

public enum TSBHostRole {
	hrServer;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBHostRole fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
