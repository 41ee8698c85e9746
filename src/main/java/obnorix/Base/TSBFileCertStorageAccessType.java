package obnorix.Base;

public enum TSBFileCertStorageAccessType {
	csatOnDemand;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBFileCertStorageAccessType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
