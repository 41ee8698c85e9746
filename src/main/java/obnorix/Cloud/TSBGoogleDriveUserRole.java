package obnorix.Cloud;

public enum TSBGoogleDriveUserRole {
	gdurReader,
	gdurWriter,
	gdurOwner;

	/**
	 * gdurReader is 0 and gdurOwner 2; reordering roles changes these returned numbers.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
