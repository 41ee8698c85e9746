package obnorix.PKI;

public enum TSBCMSSignatureState {
	cssSigned,
	cssUnsigned;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * cssSigned is ordinal 0 and cssUnsigned is 1; others throw.
	 */
	public static TSBCMSSignatureState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
