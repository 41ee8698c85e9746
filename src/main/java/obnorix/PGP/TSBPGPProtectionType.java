package obnorix.PGP;

public enum TSBPGPProtectionType {
	ptNone,
	ptLow,
	ptNormal,
	ptHigh;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPProtectionType fpcValueOf(int ordinal) {
		// Throws ArrayIndexOutOfBoundsException for any ordinal outside 0 to 3.
		return values()[ordinal];
	}
}
