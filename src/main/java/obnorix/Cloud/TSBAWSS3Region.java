package obnorix.Cloud;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSBAWSS3Region {
	/**
	 * Ordinal 1 comes from the constructor argument, not declaration position; reordering keeps
	 * it.
	 */
	awsrDefault(1);

	private final int fpcOrd;

	TSBAWSS3Region(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	public int fpcOrdinal() {
		return fpcOrd;
	}
}
