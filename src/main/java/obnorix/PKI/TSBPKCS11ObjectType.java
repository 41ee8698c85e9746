package obnorix.PKI;

public enum TSBPKCS11ObjectType {
	otUnknown,
	otData,
	otCertificate,
	otX509Certificate,
	otWTLSCertificate,
	otX509AttributeCertificate,
	otPublicKey,
	otPrivateKey,
	otSecretKey,
	otDomainParameters;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * otUnknown is 0 and otDomainParameters is 9; others throw.
	 */
	public static TSBPKCS11ObjectType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
