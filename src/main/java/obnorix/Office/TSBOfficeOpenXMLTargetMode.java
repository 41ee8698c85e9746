package obnorix.Office;

public enum TSBOfficeOpenXMLTargetMode {
	tmInternal,
	tmExternal;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; 0 is tmInternal.
	 */
	public static TSBOfficeOpenXMLTargetMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
