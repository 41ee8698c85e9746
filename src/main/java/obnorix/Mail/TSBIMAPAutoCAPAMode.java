package obnorix.Mail;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSBIMAPAutoCAPAMode {
	capaNone(0),
	/**
	 * capaBoth carries 3 though declared second, so values 1 and 2 have no constant.
	 */
	capaBoth(3);

	private final int fpcOrd;

	TSBIMAPAutoCAPAMode(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	public int fpcOrdinal() {
		return fpcOrd;
	}
}
