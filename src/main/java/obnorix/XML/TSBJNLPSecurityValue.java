package obnorix.XML;

public enum TSBJNLPSecurityValue {
	;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Indexes values() directly, so any ordinal outside 0..count-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TSBJNLPSecurityValue fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
