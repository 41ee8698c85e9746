package obnorix.XMLSecurity;

public enum TSBXMLWSSEmbedCertificate {
	wecInSignature,
	wecInBinarySecurityToken,
	wecInSignedBinarySecurityToken,
	wecInBinarySecurityTokenAndSignature,
	wecNone;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order; only 0 to 4 are accepted.
	 */
	public static TSBXMLWSSEmbedCertificate fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
