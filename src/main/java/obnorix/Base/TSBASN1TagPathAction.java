package obnorix.Base;

public enum TSBASN1TagPathAction {
	tpaContinue,
	tpaSkip,
	tpaTerminate;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBASN1TagPathAction fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
