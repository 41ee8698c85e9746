package obnorix.SSLCommon;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSBAlertDescription {
	adCloseNotify(0),
	adUnexpectedMessage(1),
	adBadRecordMac(2),
	adRecordOverflow(4),
	adDecompressionFailure(5),
	adHandshakeFailure(6),
	adNoCertificate(7),
	adBadCertificate(8),
	adUnsupportedCertificate(9),
	adIllegalParameter(13),
	adDecodeError(16),
	adDecryptError(17),
	adProtocolVersion(19),
	adInsufficientSecurity(20),
	adInternalError(21),
	adNoRenegotiation(23),
	adInappropriateFallback(26);

	private final int fpcOrd;

	TSBAlertDescription(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	public int fpcOrdinal() {
		return fpcOrd;
	}
}
