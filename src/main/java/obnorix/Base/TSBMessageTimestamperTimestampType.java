package obnorix.Base;

public enum TSBMessageTimestamperTimestampType {
	mttRFC5544,
	mttCMS,
	mttTSPReply;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBMessageTimestamperTimestampType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
