package obnorix.Cloud;

public enum TSBDropboxPermissionDeniedReason {
	pdrUnknown,
	pdrUserNotSameTeamAsOwner,
	pdrUserNotAllowedByOwner,
	pdrTargetIsIndirectMember,
	pdrTargetIsOwner,
	pdrTargetIsSelf,
	pdrTargetNotActive,
	pdrFolderIsLimitedTeamFolder;

	/**
	 * pdrUnknown is 0 and pdrFolderIsLimitedTeamFolder 7; the order fixes these numbers.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
