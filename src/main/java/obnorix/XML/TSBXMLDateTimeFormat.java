package obnorix.XML;

public enum TSBXMLDateTimeFormat {
	/**
	 * Keep this order: fpcOrdinal and fpcValueOf map these to ordinals 0 to 5.
	 */
	xdfYear,
	xdfYearMonth,
	xdfCompleteDate,
	xdfDateTimeWithMinutes,
	xdfDateTimeWithSeconds,
	xdfDateTimeWithSecondFraction;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBXMLDateTimeFormat fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
