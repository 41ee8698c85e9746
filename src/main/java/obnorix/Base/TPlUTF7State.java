package obnorix.Base;

public enum TPlUTF7State {
	usDirect,
	usBase64,
	usShift;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TPlUTF7State fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
