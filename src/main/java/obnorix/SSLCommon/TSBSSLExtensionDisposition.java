package obnorix.SSLCommon;

public enum TSBSSLExtensionDisposition {
	tedClientHello,
	tedServerHello,
	tedEncryptedExtensions,
	tedCertificate,
	tedCertificateRequest,
	tedTicket,
	tedUnknown;

	public int fpcOrdinal() {
		return ordinal();
	}
}
