package obnorix.Cloud;

public enum TSBBoxCollaborationStatus {
	bcsUnknown,
	bcsPending,
	bcsAccepted,
	bcsRejected;

	/**
	 * bcsPending is 1, bcsAccepted 2, bcsRejected 3; each is its declaration position.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
