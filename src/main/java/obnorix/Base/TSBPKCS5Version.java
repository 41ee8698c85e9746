package obnorix.Base;

public enum TSBPKCS5Version {
	sbP5v1,
	sbP5v2;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBPKCS5Version fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
