package obnorix.Cloud;

public enum TSBGoogleDriveCommentStatus {
	gdcsOpen,
	gdcsResolved;

	/**
	 * gdcsOpen is 0 and gdcsResolved 1; swapping them would swap the returned values.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
