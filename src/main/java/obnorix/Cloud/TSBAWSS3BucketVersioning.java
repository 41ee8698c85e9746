package obnorix.Cloud;

public enum TSBAWSS3BucketVersioning {
	bvEnabled,
	bvSuspended,
	bvDisabled;

	/**
	 * bvEnabled is 0, bvSuspended 1, bvDisabled 2; the values follow declaration order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
