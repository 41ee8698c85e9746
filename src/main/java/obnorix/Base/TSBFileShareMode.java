package obnorix.Base;

public enum TSBFileShareMode {
	ssmNone,
	ssmDenyRead,
	ssmDenyWrite,
	ssmExclusive;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBFileShareMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
