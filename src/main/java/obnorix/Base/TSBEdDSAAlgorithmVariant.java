package obnorix.Base;

public enum TSBEdDSAAlgorithmVariant {
	edvEd25519,
	edvEd448,
	edvEd25519ph,
	edvEd448ph;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBEdDSAAlgorithmVariant fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
