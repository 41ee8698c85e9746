package obnorix.PKI;

public enum TSBPKCS11ProcAccess {
	ppaAuto,
	ppaAutoRelaxed,
	ppaGetProcAddress;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * ppaAuto is ordinal 0; the valid range is 0..2.
	 */
	public static TSBPKCS11ProcAccess fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
