package app.signing;

/**
 * Holder of HashAlgorithms.mapBits' locals: each map call copies one bit of source into result
 * under its new value.
 */
final class FlagMapper {
	public int source;
	public int result;

	/**
	 * Only adds bits; a bit already in result is never cleared here.
	 */
	public void map(int sourceBit, int resultBit) {
		if ((source & sourceBit) != 0)
			result |= resultBit;
	}
}
