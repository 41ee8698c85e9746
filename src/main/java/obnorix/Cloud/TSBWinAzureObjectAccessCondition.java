package obnorix.Cloud;

/**
 * Single constant, so fpcOrdinal currently always returns 0 for msoaNone.
 */
public enum TSBWinAzureObjectAccessCondition {
	msoaNone;

	/**
	 * Follows ordinal(); any constant added before msoaNone would move it off 0.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
