package obnorix.SSLCommon;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSBAlertDescription {
	adCloseNotify(0),
	adUnexpectedMessage(1),
	adBadRecordMac(2),
	adDecryptionFailed(3),
	adRecordOverflow(4),
	adDecompressionFailure(5),
	adHandshakeFailure(6),
	adNoCertificate(7),
	adBadCertificate(8),
	adUnsupportedCertificate(9),
	adCertificateRevoked(10),
	adCertificateExpired(11),
	adCertificateUnknown(12),
	adIllegalParameter(13),
	adUnknownCA(14),
	adAccessDenied(15),
	adDecodeError(16),
	adDecryptError(17),
	adExportRestriction(18),
	adProtocolVersion(19),
	adInsufficientSecurity(20),
	adInternalError(21),
	adUserCanceled(22),
	adNoRenegotiation(23),
	adUnsupportedExtension(24),
	adInappropriateFallback(26);

	private final int fpcOrd;

	TSBAlertDescription(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	public int fpcOrdinal() {
		return fpcOrd;
	}
}
