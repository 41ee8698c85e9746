package obnorix.MIME;

public enum TElMIMEMessagePriority {
	mpLowest,
	mpLow,
	mpNormal,
	mpHigh,
	mpHighest;

	/**
	 * Numbers rise with priority, from mpLowest 0 to mpHighest 4, so keep this order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}

	public static TElMIMEMessagePriority fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
