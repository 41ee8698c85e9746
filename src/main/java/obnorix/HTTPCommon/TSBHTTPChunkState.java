package obnorix.HTTPCommon;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSBHTTPChunkState {
	chSize(0),
	chData(2),
	chHeader(3);

	private final int fpcOrd;

	TSBHTTPChunkState(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	/**
	 * Returns 0, 2 or 3. No constant has value 1, so this differs from ordinal().
	 */
	public int fpcOrdinal() {
		return fpcOrd;
	}
}
