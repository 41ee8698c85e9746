package obnorix.Cloud;

public enum TSBAuthenticatedDataDigestsLocation {
	addlNoDigests,
	addlExternal,
	addlEmbedded,
	addlAppended;

	/**
	 * addlNoDigests is 0 and addlAppended 3; moving a constant changes every later value.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
