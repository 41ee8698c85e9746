package obnorix.PDF;

public enum TSBPDFImageType {
	pitJPEG2000,
	pitJPEG,
	pitMask,
	pitMaskInverted,
	pitCustom;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPDFImageType fpcValueOf(int ordinal) {
		// Valid ordinals are 0 to 4; others throw ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
}
