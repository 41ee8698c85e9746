package obnorix.Cloud;

public enum TSBDropboxSharedFolderJoinPolicy {
	djpUnknown,
	djpFromTeamOnly,
	djpFromAnyone;

	/**
	 * djpUnknown is 0, djpFromTeamOnly 1, djpFromAnyone 2, following declaration order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
