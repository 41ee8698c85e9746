package obnorix.Cloud;

public enum TSBDropboxDocumentFilter {
	;

	/**
	 * No constants exist, so there is no instance to call this on.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
