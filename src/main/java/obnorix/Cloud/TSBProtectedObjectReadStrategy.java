package obnorix.Cloud;

/**
 * fpcOrdinal depends on declaration order; keep orsMinimizeBlockReads first to keep it at 0.
 */
public enum TSBProtectedObjectReadStrategy {
	orsMinimizeBlockReads,
	orsMinimizeTraffic;

	/**
	 * Returns ordinal(), so moving a constant changes the number other code sees.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
