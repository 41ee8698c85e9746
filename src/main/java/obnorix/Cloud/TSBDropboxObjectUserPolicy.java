package obnorix.Cloud;

public enum TSBDropboxObjectUserPolicy {
	oupUnknown,
	oupTeam,
	oupAnyone;

	/**
	 * oupUnknown is 0, oupTeam 1, oupAnyone 2, taken from declaration position.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
