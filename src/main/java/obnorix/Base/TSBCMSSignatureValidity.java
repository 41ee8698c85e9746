package obnorix.Base;

public enum TSBCMSSignatureValidity {
	csvValid,
	csvInvalid,
	csvSignerNotFound,
	csvGeneralFailure;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBCMSSignatureValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
