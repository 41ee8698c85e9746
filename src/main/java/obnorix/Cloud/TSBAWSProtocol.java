package obnorix.Cloud;

public enum TSBAWSProtocol {
	awspREST;

	/**
	 * Equals declaration position: awspREST is 0, and inserting constants before it shifts it.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
