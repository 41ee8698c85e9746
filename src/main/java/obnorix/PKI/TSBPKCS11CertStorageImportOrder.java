package obnorix.PKI;

public enum TSBPKCS11CertStorageImportOrder {
	csioAuto,
	csioCertificateFirst,
	csioPublicKeyFirst,
	csioKeyFirst;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * csioAuto is ordinal 0; the valid range is 0..3.
	 */
	public static TSBPKCS11CertStorageImportOrder fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
