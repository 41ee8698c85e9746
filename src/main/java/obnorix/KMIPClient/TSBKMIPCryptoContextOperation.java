package obnorix.KMIPClient;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSBKMIPCryptoContextOperation {
	ccoEncrypt(1),
	ccoDecrypt(2),
	ccoSignDetached(5),
	ccoVerifyDetached(6),
	ccoHash(7);

	private final int fpcOrd;

	TSBKMIPCryptoContextOperation(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	/**
	 * Returns 1, 2, 5, 6 or 7, never ordinal(). Values 0, 3 and 4 have no constant.
	 */
	public int fpcOrdinal() {
		return fpcOrd;
	}
}
