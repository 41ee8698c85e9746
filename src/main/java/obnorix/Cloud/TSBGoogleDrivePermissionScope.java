package obnorix.Cloud;

public enum TSBGoogleDrivePermissionScope {
	gdpsUser,
	gdpsGroup,
	gdpsDomain,
	gdpsAnyone;

	/**
	 * gdpsUser is 0 and gdpsAnyone 3; inserting a scope renumbers the later ones.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
