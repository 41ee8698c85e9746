package obnorix.Mail;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSBIMAPStoreFlagsOperation {
	/**
	 * Numbering starts at 1, so no constant has the value 0.
	 */
	imapAddFlags(1),
	imapRemoveFlags(2);

	private final int fpcOrd;

	TSBIMAPStoreFlagsOperation(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	public int fpcOrdinal() {
		return fpcOrd;
	}
}
