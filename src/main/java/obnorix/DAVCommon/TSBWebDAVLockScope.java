package obnorix.DAVCommon;

/**
 * Order gives wlsExclusive 0 and wlsShared 1 through fpcOrdinal.
 */
public enum TSBWebDAVLockScope {
	wlsExclusive,
	wlsShared;

	/**
	 * Returns ordinal(), so swapping the scopes swaps their reported numbers.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
