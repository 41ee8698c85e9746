package obnorix.DAVCommon;

/**
 * Order gives wddZero 0, wddOne 1, wddInfinity 2 through fpcOrdinal.
 */
public enum TSBWebDAVDepth {
	wddZero,
	wddOne,
	wddInfinity;

	/**
	 * Returns ordinal(), so reordering the depths changes the numbers reported for them.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
