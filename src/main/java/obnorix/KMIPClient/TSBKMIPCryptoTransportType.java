package obnorix.KMIPClient;

/**
 * With one constant, fpcOrdinal is always 0.
 */
public enum TSBKMIPCryptoTransportType {
	kcttHTTP;

	public int fpcOrdinal() {
		return ordinal();
	}
}
