package obnorix.SSLCommon;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSSL3HandshakeType {
	htClientHello(1),
	htCertificate(3),
	htCertificateVerify(7),
	htClientKeyExchange(8),
	htFinished(9),
	htCertificateURL(10),
	htKeyUpdateRequest(11),
	htEndOfEarlyData(12);

	private final int fpcOrd;

	TSSL3HandshakeType(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	public int fpcOrdinal() {
		return fpcOrd;
	}
}
