package obnorix.Cloud;

public enum TSBDropboxSearchMode {
	;

	/**
	 * The enum is empty, so this method has no instance to run on.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
