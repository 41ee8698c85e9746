package obnorix.SSLCommon;

public enum TSBCertificateStatusType {
	cstOCSP,
	cstMultiOCSP,
	cstUnknown;

	public int fpcOrdinal() {
		return ordinal();
	}
}
