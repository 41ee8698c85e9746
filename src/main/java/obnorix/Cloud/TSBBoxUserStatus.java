package obnorix.Cloud;

public enum TSBBoxUserStatus {
	busUnknown,
	busActive,
	busInactive;

	/**
	 * busUnknown is 0, busActive 1, busInactive 2; appending keeps these values stable.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
