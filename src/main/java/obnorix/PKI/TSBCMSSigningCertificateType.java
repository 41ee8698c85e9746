package obnorix.PKI;

public enum TSBCMSSigningCertificateType {
	sctESSSigningCertificate,
	sctESSSigningCertificateV2,
	sctOtherSigningCertificate;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBCMSSigningCertificateType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
