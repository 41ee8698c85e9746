package obnorix.SSLClient;

public enum TClientCertificateType {
	ccRSA,
	ccDSS,
	ccRSADH,
	ccDSSDH,
	ccECDSA,
	ccRSA_ECDH,
	ccECDSA_ECDH;

	/**
	 * The value follows declaration order, so inserting or reordering constants changes the
	 * fpcOrdinal of every later one.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
