package obnorix.Cloud;

public enum TSBBoxGroupRole {
	bgrUnknown,
	bgrMember,
	bgrAdmin;

	/**
	 * bgrUnknown is 0, bgrMember 1, bgrAdmin 2; reordering them changes these values.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
