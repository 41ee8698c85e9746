package obnorix.Cloud;

public enum TSBGoogleDriveRoot {
	gdrDrive;

	/**
	 * gdrDrive is the only constant, so the returned value is always 0.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
