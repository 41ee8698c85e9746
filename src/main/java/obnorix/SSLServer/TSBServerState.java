package obnorix.SSLServer;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSBServerState {
	ssBeforeNegotiation(0),
	ssServerHelloSent(2),
	ssClientEOEDReceived(3),
	ssClientChangeCipherSpecReceived(7),
	ssApplicationDataTransfer(9),
	ssClientMasterKeyReceived(10);

	private final int fpcOrd;

	TSBServerState(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	/**
	 * Returns the stored value, not ordinal(): ssServerHelloSent gives 2 though its ordinal() is
	 * 1.
	 */
	public int fpcOrdinal() {
		return fpcOrd;
	}
}
