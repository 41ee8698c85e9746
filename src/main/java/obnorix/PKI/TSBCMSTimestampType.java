package obnorix.PKI;

public enum TSBCMSTimestampType {
	cvtGeneric,
	cvtESC,
	cvtCertsAndCRLs,
	cvtArchive,
	cvtArchive2,
	cvtArchive3,
	cvtContent;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0..6; cvtContent is last, at 6.
	 */
	public static TSBCMSTimestampType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
