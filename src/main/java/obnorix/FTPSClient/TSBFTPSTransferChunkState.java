package obnorix.FTPSClient;

public enum TSBFTPSTransferChunkState {
	tcsPrepared,
	tcsActive,
	tcsSucceeded,
	tcsFailed;

	/**
	 * Returns the declaration position, so reordering or inserting constants changes the numbers
	 * callers receive.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
