package obnorix.ZIP;

public enum TSBTarCompressMethod {
	cmNone,
	cmGZip,
	cmBZip2;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order; only 0 to 2 are accepted.
	 */
	public static TSBTarCompressMethod fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
