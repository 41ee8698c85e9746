package obnorix.Mail;

public enum TSBIMAPLogDirection {
	imapSent,
	imapReceived;

	/**
	 * imapSent is 0 and imapReceived 1, following declaration order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
