package obnorix.PKI;

public enum TSBASN1DirectoryStringEncoding {
	dseTeletexString,
	dsePrintableString,
	dseUniversalString,
	dseUTF8String,
	dseBMPString;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Out-of-range ordinals throw; valid input is 0..4.
	 */
	public static TSBASN1DirectoryStringEncoding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
