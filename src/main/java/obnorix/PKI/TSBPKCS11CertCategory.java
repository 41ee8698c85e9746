package obnorix.PKI;

public enum TSBPKCS11CertCategory {
	ccUnspecified,
	ccTokenUser,
	ccAuthority,
	ccOtherEntity;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0..3; values outside that range throw.
	 */
	public static TSBPKCS11CertCategory fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
