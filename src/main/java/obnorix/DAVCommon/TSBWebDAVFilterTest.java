package obnorix.DAVCommon;

/**
 * fpcOrdinal follows order: wdftAnyOf is 0 and wdftAllOf is 1.
 */
public enum TSBWebDAVFilterTest {
	wdftAnyOf,
	wdftAllOf;

	/**
	 * Mirrors ordinal(); swapping the two constants swaps their reported numbers.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
