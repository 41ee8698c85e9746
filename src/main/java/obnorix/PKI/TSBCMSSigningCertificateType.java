package obnorix.PKI;

public enum TSBCMSSigningCertificateType {
	sctESSSigningCertificate,
	sctOtherSigningCertificate,
	sctESSSigningCertificateV2;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * sctESSSigningCertificateV2 is ordinal 2, placed after sctOtherSigningCertificate.
	 */
	public static TSBCMSSigningCertificateType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
