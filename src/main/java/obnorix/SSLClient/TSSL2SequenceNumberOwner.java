package obnorix.SSLClient;

public enum TSSL2SequenceNumberOwner {
	snServer,
	snClient;

	/**
	 * The value follows declaration order, so reordering the two constants swaps their fpcOrdinal
	 * values.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
