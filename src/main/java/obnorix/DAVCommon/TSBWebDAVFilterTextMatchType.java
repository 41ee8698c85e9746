package obnorix.DAVCommon;

/**
 * fpcOrdinal follows order, from wdfmEquals at 0 to wdfmEndsWith at 3.
 */
public enum TSBWebDAVFilterTextMatchType {
	wdfmEquals,
	wdfmContains,
	wdfmStartsWith,
	wdfmEndsWith;

	/**
	 * Same as ordinal(); inserting a match type mid-list shifts the later values.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
