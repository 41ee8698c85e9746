package obnorix.PGP;

public enum TSBPGPSignatureType {
	stNormal,
	stOnePass,
	stDetached,
	stCleartext;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPSignatureType fpcValueOf(int ordinal) {
		// Throws ArrayIndexOutOfBoundsException for any ordinal outside 0 to 3.
		return values()[ordinal];
	}
}
