package obnorix.Base;

/**
 * The only constant is glmNone, so 0 is the only valid ordinal.
 */
public enum TSBGlobalLoggerLevel {
	glmNone;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBGlobalLoggerLevel fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
