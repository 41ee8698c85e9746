package obnorix.PDF;

public enum TSBPDFColorSpaceType {
	pcstNone,
	pcstGray,
	pcstRGB,
	pcstCMYK;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPDFColorSpaceType fpcValueOf(int ordinal) {
		// Valid ordinals are 0 (pcstNone) to 3; others throw ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
}
