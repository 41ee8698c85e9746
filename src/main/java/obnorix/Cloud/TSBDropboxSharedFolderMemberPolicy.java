package obnorix.Cloud;

public enum TSBDropboxSharedFolderMemberPolicy {
	dmpUnknown,
	dmpTeam,
	dmpAnyone;

	/**
	 * dmpUnknown is 0, dmpTeam 1, dmpAnyone 2; reordering changes the returned values.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
