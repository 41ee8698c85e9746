package obnorix.Base;

public enum TSBASN1DisplayFormat {
	;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * There are no constants, so this throws ArrayIndexOutOfBoundsException for every ordinal.
	 */
	public static TSBASN1DisplayFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
