package obnorix.Cloud;

public enum TSBDropboxDocumentSortMode {
	;

	/**
	 * With an empty constant list, this method has no instance to run on.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
