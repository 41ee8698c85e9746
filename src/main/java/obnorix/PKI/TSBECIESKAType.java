package obnorix.PKI;

public enum TSBECIESKAType {
	katCoordinate;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The single constant is ordinal 0; any other value throws.
	 */
	public static TSBECIESKAType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
