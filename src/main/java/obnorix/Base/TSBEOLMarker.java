package obnorix.Base;

public enum TSBEOLMarker {
	emCRLF,
	emCR,
	emLF,
	emNone;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBEOLMarker fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
