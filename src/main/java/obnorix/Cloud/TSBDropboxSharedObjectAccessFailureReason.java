package obnorix.Cloud;

public enum TSBDropboxSharedObjectAccessFailureReason {
	afrUnknown,
	afrLoginRequired,
	afrEmailVerifyRequired,
	afrPasswordRequired,
	afrTeamOnly,
	afrOwnerOnly;

	/**
	 * afrLoginRequired is 1 and afrOwnerOnly 5; inserting a reason shifts the later values.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
