package obnorix.Base;

public enum TSBASN1DataSourceType {
	dstBuffer,
	dstStream,
	dstVirtual,
	dstReference;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBASN1DataSourceType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
