package obnorix.ASiC;

public enum TSBASiCSignatureType {
	astCAdES,
	astXAdES,
	astTimestamp;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBASiCSignatureType fpcValueOf(int ordinal) {
		// Throws ArrayIndexOutOfBoundsException for any ordinal outside 0 to 2.
		return values()[ordinal];
	}
}
