package obnorix.PKI;

public enum TSBCMSSignerIdentifierType {
	sitESSCertID,
	sitESSCertIDV2,
	sitOtherCertID;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0..2; sitOtherCertID is 2.
	 */
	public static TSBCMSSignerIdentifierType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
