package obnorix.Base;

public enum TSBDNSOperationCode {
	dnsStandardQuery,
	dnsInverseQuery,
	dnsStatusRequest,
	dnsNotification,
	dnsUpdate,
	dnsUnknownOperation;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 5; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDNSOperationCode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
