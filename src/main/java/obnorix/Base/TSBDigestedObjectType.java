package obnorix.Base;

public enum TSBDigestedObjectType {
	dotUnknown,
	dotPublicKey,
	dotPublicKeyCert;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDigestedObjectType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
