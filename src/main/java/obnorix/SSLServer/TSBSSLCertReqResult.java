package obnorix.SSLServer;

public enum TSBSSLCertReqResult {
	crrCertNotReceived,
	crrEmptyCertReceived,
	crrCertReceived,
	crrCertAndVerifyReceived;

	/**
	 * Returns the declaration index, from crrCertNotReceived at 0 to crrCertAndVerifyReceived at
	 * 3, so keep this order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
