package obnorix.Cloud;

public enum TSBBoxUserRole {
	burUnknown,
	burAdmin,
	burCoadmin,
	burUser;

	/**
	 * burAdmin is 1, burCoadmin 2, burUser 3; the order here fixes these numbers.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
