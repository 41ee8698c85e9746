package obnorix.Cloud;

public enum TSBDSDigestLocation {
	dlLocal,
	dlAppended,
	dlEmbedded;

	/**
	 * dlLocal is 0, dlAppended 1, dlEmbedded 2; the values follow declaration order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
