package obnorix.Base;

public enum TSBDumperDetailLevel {
	ddlNone,
	ddlFatal,
	ddlError,
	ddlWarning,
	ddlInfo,
	ddlDebug,
	ddlTrace;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals run from 0 for ddlNone to 6 for ddlTrace; others throw.
	 */
	public static TSBDumperDetailLevel fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
