package obnorix.Base;

public enum TSBGeneralName {
	gnRFC822Name,
	gnDNSName,
	gnDirectoryName,
	gnEdiPartyName,
	gnUniformResourceIdentifier,
	gnIPAddress,
	gnRegisteredID,
	gnOtherName,
	gnUnknown,
	gnPermanentIdentifier;

	/**
	 * gnUnknown is 8 and gnPermanentIdentifier comes after it as 9.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBGeneralName fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
