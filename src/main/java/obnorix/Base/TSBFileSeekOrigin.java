package obnorix.Base;

public enum TSBFileSeekOrigin {
	sfsoBegin,
	sfsoCurrent,
	sfsoEnd;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBFileSeekOrigin fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
