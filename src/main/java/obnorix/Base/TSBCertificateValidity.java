package obnorix.Base;

public enum TSBCertificateValidity {
	cvOk,
	cvSelfSigned,
	cvInvalid,
	cvStorageError,
	cvChainUnvalidated;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 4; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBCertificateValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
