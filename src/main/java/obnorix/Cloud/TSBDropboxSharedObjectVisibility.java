package obnorix.Cloud;

public enum TSBDropboxSharedObjectVisibility {
	sovUnknown,
	sovPublic,
	sovTeamOnly,
	sovPassword,
	sovTeamAndPassword,
	sovSharedFolderOnly;

	/**
	 * sovPublic is 1 and sovSharedFolderOnly 5; these come from declaration order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
