package obnorix.Cloud;

public enum TSBDropboxACLUpdatePolicy {
	aupUnknown,
	aupOwner,
	aupEditors;

	/**
	 * aupUnknown is 0, aupOwner 1, aupEditors 2, from declaration position.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
