package obnorix.Mail;

public enum TSBIMAPState {
	imapNotAuthenticated,
	imapAuthenticated,
	imapSelected;

	/**
	 * The number follows declaration order, so the three states must stay in order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
