package obnorix.SSLClient;

public enum TSBRole {
	sClient,
	sServer;

	/**
	 * The value follows declaration order, so reordering the two constants swaps their fpcOrdinal
	 * values.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
