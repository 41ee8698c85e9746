package obnorix.PKI;

public enum TSBSigPolicyQualifierType {
	spqtURI,
	spqtUserNotice,
	spqtCustom;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * spqtURI is ordinal 0; the valid range is 0..2.
	 */
	public static TSBSigPolicyQualifierType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
