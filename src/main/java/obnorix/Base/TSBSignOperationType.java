package obnorix.Base;

public enum TSBSignOperationType {
	sotGeneric,
	sotAsyncPrepare,
	sotAsyncComplete;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBSignOperationType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
