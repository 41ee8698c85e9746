package obnorix.Cloud;

public enum TSBBoxSyncState {
	bssUnknown,
	bssNotSynced,
	bssPartiallySynced,
	bssSynced;

	/**
	 * bssNotSynced is 1 and bssSynced 3; inserting states shifts the later values.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
