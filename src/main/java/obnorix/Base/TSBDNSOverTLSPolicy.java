package obnorix.Base;

public enum TSBDNSOverTLSPolicy {
	dotDontUse;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBDNSOverTLSPolicy fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
