package obnorix.DAVServer;

public enum TSBWebDAVIfListType {
	ltNoTagged,
	ltTagged,
	ltUnknown;

	public int fpcOrdinal() {
		// Declaration order sets this value; reordering the constants changes it.
		return ordinal();
	}
}
