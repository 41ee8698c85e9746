package obnorix.PKI;

public enum TSBPKCS11ThreadingMode {
	ptmDefault,
	ptmTrySingleThreaded;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * ptmDefault is 0 and ptmTrySingleThreaded is 1; others throw.
	 */
	public static TSBPKCS11ThreadingMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
