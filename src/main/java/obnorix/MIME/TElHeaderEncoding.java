package obnorix.MIME;

public enum TElHeaderEncoding {
	heAutoDetect,
	he8bit,
	heBase64,
	heQuotedPrintable;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Accepts only 0 to 3; other values throw ArrayIndexOutOfBoundsException.
	 */
	public static TElHeaderEncoding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
