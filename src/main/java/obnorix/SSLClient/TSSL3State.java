package obnorix.SSLClient;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSSL3State {
	st3Alone(0),
	st3ClientHelloSent(1),
	st3ServerHelloReceived(2),
	st3CertificateReceived(3),
	st3ServerKeyExchangeReceived(4),
	st3ServerHelloDoneReceived(6),
	st3ClientChangeCipherSpecSent(8),
	st3FinishedSent(9),
	st3ServerChangeCipherSpecReceived(10),
	st3ServerFinishedReceived(11),
	st3EncryptedDataTransfer(12),
	stUnknown(13);

	private final int fpcOrd;

	TSSL3State(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	/**
	 * Returns the stored code, not ordinal(): st3ServerHelloDoneReceived gives 6 where ordinal()
	 * gives 5, so the two must never be swapped for each other.
	 */
	public int fpcOrdinal() {
		return fpcOrd;
	}
}
