package obnorix.Cloud;

public enum TSBDropboxMetadataType {
	dmtNotAvailable,
	dmtPhoto,
	dmtVideo;

	/**
	 * dmtNotAvailable is 0, dmtPhoto 1, dmtVideo 2, following declaration order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
