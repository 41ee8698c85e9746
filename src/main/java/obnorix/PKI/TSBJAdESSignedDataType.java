package obnorix.PKI;

public enum TSBJAdESSignedDataType {
	jasdtPayload,
	jasdtHttpHeaders,
	jasdtObjectIdByURI,
	jasdtObjectIdByURIHash,
	jasdtCustom;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0..4; jasdtCustom is 4.
	 */
	public static TSBJAdESSignedDataType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
