package obnorix.MIME;

public enum TElDataEnc {
	de7Bit,
	de8Bit,
	deBase64,
	deQuotedPrintable;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Accepts only 0 to 3; other values throw ArrayIndexOutOfBoundsException.
	 */
	public static TElDataEnc fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
