package obnorix.ASiC;

public enum TSBASiCSignatureForm {
	asfUnknown,
	asfSimple,
	asfExtended;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBASiCSignatureForm fpcValueOf(int ordinal) {
		// Throws ArrayIndexOutOfBoundsException for any ordinal outside 0 to 2.
		return values()[ordinal];
	}
}
