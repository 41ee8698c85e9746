package obnorix.FTPSServer;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBFTPSConnectionStatus {
	fcsDisconnected,
	fcsPending,
	fcsConnected;

	public int fpcOrdinal() {
		return ordinal();
	}
}
