package obnorix.Cloud;

public enum TSBDropboxSharedLinkPolicy {
	slpUnknown,
	slpAnyone,
	slpUsers;

	/**
	 * slpUnknown is 0, slpAnyone 1, slpUsers 2; appending keeps these values stable.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
