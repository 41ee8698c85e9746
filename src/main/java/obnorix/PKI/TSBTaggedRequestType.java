package obnorix.PKI;

public enum TSBTaggedRequestType {
	trtUnknown,
	trtPKCS10,
	trtCRMF,
	trtExternal;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * trtUnknown is ordinal 0; the valid range is 0..3.
	 */
	public static TSBTaggedRequestType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
