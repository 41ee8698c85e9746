package obnorix.Base;

public enum TSBJsonType {
	jsonNull,
	jsonBoolean,
	jsonString,
	jsonNumber;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBJsonType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
