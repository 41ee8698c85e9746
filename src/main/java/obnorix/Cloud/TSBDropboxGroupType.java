package obnorix.Cloud;

public enum TSBDropboxGroupType {
	gtUnknown,
	gtTeam,
	gtUserManaged;

	/**
	 * gtUnknown is 0, gtTeam 1, gtUserManaged 2; appending keeps these values stable.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
