package obnorix.Cloud;

public enum TSBBackBlazeAction {
	aUnknown,
	aUpload,
	aHide,
	aFolder,
	aStart;

	/**
	 * aUnknown is 0 and aStart 4; the numbers follow declaration order, not meaning.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
