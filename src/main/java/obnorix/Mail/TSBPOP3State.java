package obnorix.Mail;

public enum TSBPOP3State {
	popAuthorization,
	popTransaction;

	/**
	 * popAuthorization is 0 and popTransaction 1, following declaration order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
