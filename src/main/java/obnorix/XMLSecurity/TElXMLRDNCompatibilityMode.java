package obnorix.XMLSecurity;

public enum TElXMLRDNCompatibilityMode {
	Custom,
	RFC;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order; only 0 and 1 are accepted.
	 */
	public static TElXMLRDNCompatibilityMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
