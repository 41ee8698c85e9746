package obnorix.PKI;

public enum TSBCAdESSignatureType {
	cstMain,
	cstCountersignature,
	cstTimestamp;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0..2; reordering the constants changes stored values.
	 */
	public static TSBCAdESSignatureType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
