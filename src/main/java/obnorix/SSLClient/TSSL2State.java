package obnorix.SSLClient;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSSL2State {
	stAlone(0),
	stClientHelloSent(1),
	stServerHelloReceived(2),
	stClientMasterKeySent(3),
	stClientFinishedSent(5),
	stEncryptedDataTransfer(7);

	private final int fpcOrd;

	TSSL2State(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	/**
	 * Returns the stored code, not ordinal(): stClientFinishedSent gives 5 where ordinal() gives
	 * 4.
	 */
	public int fpcOrdinal() {
		return fpcOrd;
	}
}
