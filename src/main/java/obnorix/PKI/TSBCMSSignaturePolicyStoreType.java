package obnorix.PKI;

public enum TSBCMSSignaturePolicyStoreType {
	pstDocument,
	pstURI;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 (document) and 1 (URI) are accepted here.
	 */
	public static TSBCMSSignaturePolicyStoreType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
