package obnorix.PKI;

public enum TElPKCS11CertificateType {
	pctX509,
	pctWTLS,
	pctAttribute,
	pctVendorDefined;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals are declaration positions; valid input is 0..3 only.
	 */
	public static TElPKCS11CertificateType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
