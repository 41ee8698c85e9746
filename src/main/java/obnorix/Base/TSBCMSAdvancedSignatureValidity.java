package obnorix.Base;

public enum TSBCMSAdvancedSignatureValidity {
	casvValid,
	casvUnknown,
	casvSignatureCorrupted,
	casvSignerNotFound,
	casvIncompleteChain,
	casvBadCountersignature,
	casvBadTimestamp,
	casvCertificateExpired,
	casvCertificateRevoked,
	casvCertificateCorrupted,
	casvUntrustedCA,
	casvRevInfoNotFound,
	casvTimestampInfoNotFound,
	casvFailure,
	casvCertificateMalformed,
	casvChainValidationFailed;

	/**
	 * casvValid is 0 and every failure kind is nonzero, so ordinal zero means valid.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 15; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBCMSAdvancedSignatureValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
