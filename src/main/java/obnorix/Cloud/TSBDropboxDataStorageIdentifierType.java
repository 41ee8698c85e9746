package obnorix.Cloud;

public enum TSBDropboxDataStorageIdentifierType {
	ditRevision,
	ditID,
	ditPath;

	/**
	 * ditRevision is 0, ditID 1, ditPath 2; there is no unknown entry at 0.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
