package obnorix.Mail;

public enum TElIMAPFetchResponseItemType {
	imapFetchUunknown;

	/**
	 * The only constant, so its number is always 0.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
