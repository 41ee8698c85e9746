package obnorix.PKI;

public enum TElPKCS11CertificateCategory {
	pccUnspecified,
	pccTokenUser,
	pccAuthority,
	pccOtherEntity;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an ordinal outside 0..3.
	 */
	public static TElPKCS11CertificateCategory fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
