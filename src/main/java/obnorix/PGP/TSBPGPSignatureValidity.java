package obnorix.PGP;

/**
 * Ordinals follow declaration order, with svValid as 0; reordering changes the numbers.
 */
public enum TSBPGPSignatureValidity {
	svValid,
	svCorrupted,
	svUnknownAlgorithm,
	svNoKey;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPSignatureValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
