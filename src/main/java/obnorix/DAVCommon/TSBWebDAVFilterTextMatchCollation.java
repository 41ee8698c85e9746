package obnorix.DAVCommon;

/**
 * Declaration order sets fpcOrdinal: wdfcAscii 0, wdfcUnicode 1, wdfcOctet 2.
 */
public enum TSBWebDAVFilterTextMatchCollation {
	wdfcAscii,
	wdfcUnicode,
	wdfcOctet;

	/**
	 * Returns ordinal(), so new collations should be appended to keep existing numbers.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
