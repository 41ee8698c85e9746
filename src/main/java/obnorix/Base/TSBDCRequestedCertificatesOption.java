package obnorix.Base;

public enum TSBDCRequestedCertificatesOption {
	rcoNone,
	rcoSigningOnly,
	rcoChain,
	rcoAllAvailable;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDCRequestedCertificatesOption fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
