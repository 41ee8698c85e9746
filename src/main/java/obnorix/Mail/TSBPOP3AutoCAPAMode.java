package obnorix.Mail;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSBPOP3AutoCAPAMode {
	/**
	 * The only constant, yet fpcOrdinal returns 3 rather than its ordinal 0.
	 */
	capaBoth(3);

	private final int fpcOrd;

	TSBPOP3AutoCAPAMode(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	public int fpcOrdinal() {
		return fpcOrd;
	}
}
