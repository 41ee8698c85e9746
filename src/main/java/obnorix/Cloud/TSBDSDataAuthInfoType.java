package obnorix.Cloud;

public enum TSBDSDataAuthInfoType {
	aitNone,
	aitBasic,
	aitExtended;

	/**
	 * aitNone is 0 and aitExtended 2; reordering changes what this method returns.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
