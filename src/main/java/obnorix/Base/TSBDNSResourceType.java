package obnorix.Base;

public enum TSBDNSResourceType {
	dnsUnknownResource,
	dnsIPv4Address,
	dnsNameServer,
	dnsCanonicalName,
	dnsStartOfAuthority,
	dnsWellKnownService,
	dnsDomainNamePointer,
	dnsHostInfo,
	dnsMailInfo,
	dnsMailExchange,
	dnsTextStrings,
	dnsIPv6Address,
	dnsServiceLocation,
	dnsExtensions,
	dnsDelegationSigner,
	dnsSignature,
	dnsNextSecure,
	dnsPublicKey,
	dnsNextSecure3,
	dnsNextSecure3Param,
	dnsAll;

	/**
	 * Ordinals are declaration positions, not protocol numbers: dnsUnknownResource is 0 and dnsAll
	 * is 20.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 20; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDNSResourceType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
