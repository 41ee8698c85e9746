package obnorix.Cloud;

public enum TSBDropboxSearchMatchType {
	dsmtUnspecified;

	/**
	 * dsmtUnspecified is the only constant, so this always returns 0.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
