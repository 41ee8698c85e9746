package obnorix.Cloud;

public enum TSBDropboxImageSize {
	;

	/**
	 * No constants are declared, so this method has no receiver to run on.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
