package obnorix.Cloud;

public enum TSBDropboxDocumentSortOrder {
	;

	/**
	 * The enum declares no constants, so this method is never reachable.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
