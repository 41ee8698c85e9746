package obnorix.Base;

public enum TSBLzmaFinishMode {
	LZMA_FINISH_ANY,
	LZMA_FINISH_END;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBLzmaFinishMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
