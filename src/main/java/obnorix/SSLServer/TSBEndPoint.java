package obnorix.SSLServer;

public enum TSBEndPoint {
	epClient,
	epServer;

	/**
	 * The value is the declaration position: epClient is 0 and epServer is 1.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
