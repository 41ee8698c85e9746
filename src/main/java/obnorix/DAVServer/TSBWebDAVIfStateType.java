package obnorix.DAVServer;

public enum TSBWebDAVIfStateType {
	stEtag,
	stLockToken;

	public int fpcOrdinal() {
		// Position in declaration order: stEtag is 0, stLockToken is 1.
		return ordinal();
	}
}
