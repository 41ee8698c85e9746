package obnorix.Mail;

public enum TSBPOP3LogDirection {
	popSent,
	popReceived;

	/**
	 * popSent is 0 and popReceived 1, following declaration order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
