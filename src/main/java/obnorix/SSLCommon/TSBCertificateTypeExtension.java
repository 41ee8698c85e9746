package obnorix.SSLCommon;

public enum TSBCertificateTypeExtension {
	cteAuto;

	public int fpcOrdinal() {
		return ordinal();
	}
}
