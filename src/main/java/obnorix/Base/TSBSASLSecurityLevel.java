package obnorix.Base;

public enum TSBSASLSecurityLevel {
	saslAuthOnly;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBSASLSecurityLevel fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
