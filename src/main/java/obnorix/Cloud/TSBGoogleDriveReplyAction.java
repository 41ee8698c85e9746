package obnorix.Cloud;

public enum TSBGoogleDriveReplyAction {
	gdraNoAction,
	gdraResolve,
	gdraReopen;

	/**
	 * gdraNoAction is 0, gdraResolve 1, gdraReopen 2, following declaration position.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
