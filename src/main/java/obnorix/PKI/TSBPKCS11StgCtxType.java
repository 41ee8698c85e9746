package obnorix.PKI;

public enum TSBPKCS11StgCtxType {
	sctCertificate,
	sctKey;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * sctCertificate is 0 and sctKey is 1; others throw.
	 */
	public static TSBPKCS11StgCtxType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
