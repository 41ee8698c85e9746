package obnorix.PKI;

public enum TSBPKCS11TokenAccessMode {
	tamCompatible,
	tamFull;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * tamCompatible is 0 and tamFull is 1; others throw.
	 */
	public static TSBPKCS11TokenAccessMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
