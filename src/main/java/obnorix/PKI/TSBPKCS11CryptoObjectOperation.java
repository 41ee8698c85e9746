package obnorix.PKI;

public enum TSBPKCS11CryptoObjectOperation {
	pcooCreateData,
	pcooCreateCertificate,
	pcooCreatePublicKey,
	pcooCreatePrivateKey,
	pcooCreateSecretKey,
	pcooCreateDomainParams,
	pcooGenerateKey,
	pcooGenerateKeyPair;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0..7; pcooGenerateKeyPair is the last one, at 7.
	 */
	public static TSBPKCS11CryptoObjectOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
