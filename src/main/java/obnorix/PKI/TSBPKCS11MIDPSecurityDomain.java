package obnorix.PKI;

public enum TSBPKCS11MIDPSecurityDomain {
	msdUnspecified,
	msdManufacturer,
	msdOperator,
	msdThirdParty;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * msdUnspecified is ordinal 0; the valid range is 0..3.
	 */
	public static TSBPKCS11MIDPSecurityDomain fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
