package obnorix.Cloud;

/**
 * fpcOrdinal follows declaration order, so odqUnknown stays 0 only while it comes first.
 */
public enum TSBOneDriveQuotaState {
	odqUnknown,
	odqNormal,
	odqNearing,
	odqCritical,
	odqExceeded;

	/**
	 * Returns ordinal(), so inserting a constant mid-list shifts the values after it.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
