package obnorix.PKI;

public enum TSBFullPKIFormat {
	fpfBinary;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * fpfBinary is ordinal 0; every other value throws.
	 */
	public static TSBFullPKIFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
