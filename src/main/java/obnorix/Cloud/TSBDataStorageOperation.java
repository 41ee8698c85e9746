package obnorix.Cloud;

public enum TSBDataStorageOperation {
	dsoRead,
	dsoWrite,
	dsoReadInfo,
	dsoWriteInfo,
	dsoDelete,
	dsoList,
	dsoCopy,
	dsoLock,
	dsoUnlock;

	/**
	 * dsoRead is 0 and dsoUnlock 8; inserting an operation shifts all later ones.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
