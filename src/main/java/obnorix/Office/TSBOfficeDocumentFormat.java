package obnorix.Office;

public enum TSBOfficeDocumentFormat {
	dfUnknown,
	dfBinary,
	dfOpenXML,
	dfOpenXPS,
	dfOpenDocument;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Maps back by declaration order; any ordinal outside 0..4 throws.
	 */
	public static TSBOfficeDocumentFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
