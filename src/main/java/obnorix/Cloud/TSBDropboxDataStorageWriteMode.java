package obnorix.Cloud;

public enum TSBDropboxDataStorageWriteMode {
	;

	/**
	 * The enum has no constants, so this method can never be invoked.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
