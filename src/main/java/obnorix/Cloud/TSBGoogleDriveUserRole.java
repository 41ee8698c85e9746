/*
 * Google Drive user roles; fpcOrdinal returns declaration order, gdurReader 0 through
 * gdurCommenter 4.
 */
package obnorix.Cloud;

public enum TSBGoogleDriveUserRole {
	gdurReader,
	gdurWriter,
	gdurOwner,
	gdurOrganizer,
	gdurCommenter;

	public int fpcOrdinal() {
		return ordinal();
	}
}
