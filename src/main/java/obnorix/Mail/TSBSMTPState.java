package obnorix.Mail;

public enum TSBSMTPState {
	ssPlain,
	ssEncrypted;

	/**
	 * ssPlain is 0 and ssEncrypted 1, following declaration order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
