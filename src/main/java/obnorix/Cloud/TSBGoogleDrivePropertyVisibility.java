package obnorix.Cloud;

public enum TSBGoogleDrivePropertyVisibility {
	gdpvPrivate,
	gdpvPublic;

	/**
	 * gdpvPrivate is 0 and gdpvPublic 1; the order of declaration sets these values.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
