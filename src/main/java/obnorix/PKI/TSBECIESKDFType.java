package obnorix.PKI;

public enum TSBECIESKDFType {
	ktKDF1;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * ktKDF1 is the only constant, at ordinal 0.
	 */
	public static TSBECIESKDFType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
