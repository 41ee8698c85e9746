package obnorix.Base;

public enum TSBDNSResponseCode {
	dnsNoError,
	dnsInvalidRequest,
	dnsServerError,
	dnsNameError,
	dnsNotImplemented,
	dnsQueryRefused,
	dnsNameExists,
	dnsRRSetExists,
	dnsRRSetNotExists,
	dnsNotAuthoritative,
	dnsNotInZone,
	dnsInvalidVersion,
	dnsSignatureFailure,
	dnsKeyNotRecognized,
	dnsSignatureTimeout,
	dnsInvalidKeyMode,
	dnsDuplicateKeyName,
	dnsAlgorithmNotSupported,
	dnsBadTruncation,
	dnsPrivate,
	dnsUnknownResponse;

	/**
	 * Ordinals are declaration positions: dnsNoError is 0 and dnsUnknownResponse is 20.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 20; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDNSResponseCode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
