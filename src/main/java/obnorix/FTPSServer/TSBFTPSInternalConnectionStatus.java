package obnorix.FTPSServer;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBFTPSInternalConnectionStatus {
	fcisNotConnected,
	fcisPending,
	fcisEstablishingSSL,
	fcisConnected,
	fcisShuttingDownSSL,
	fcisDisconnected;

	public int fpcOrdinal() {
		return ordinal();
	}
}
