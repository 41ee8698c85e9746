package obnorix.Cloud;

public enum TSBAzureFileServiceDataStorageObjectType {
	otUnknown,
	otFile,
	otFolder;

	/**
	 * otUnknown takes 0, otFile 1, otFolder 2; new constants go at the end to keep these.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
