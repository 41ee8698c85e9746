package obnorix.Base;

public enum TSBDNSMessageType {
	dnsQuery,
	dnsResponse;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDNSMessageType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
