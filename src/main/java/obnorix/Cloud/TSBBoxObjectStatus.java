package obnorix.Cloud;

public enum TSBBoxObjectStatus {
	bosUnknown,
	bosActive,
	bosTrashed;

	/**
	 * bosUnknown is 0, bosActive 1, bosTrashed 2, following declaration order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
