package obnorix.PKI;

public enum TSBECIESKDFInterpretation {
	kiEncMac;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only ordinal 0 exists; any other argument throws.
	 */
	public static TSBECIESKDFInterpretation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
