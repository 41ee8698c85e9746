package obnorix.Cloud;

public enum TSBDropboxSharedLinkCreatePolicy {
	dcpUnknown,
	dcpDefaultPublic,
	dcpDefaultTeampOnly,
	dcpTeamOnly;

	/**
	 * dcpDefaultPublic is 1 and dcpTeamOnly 3; the numbers follow position in the list.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
