package obnorix.XMLSecurity;

public enum TSBXMLWSSETokenType {
	wttX509v3,
	wttPKCS7,
	wttX509PKIPathv1,
	wttUnknown;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order; only 0 to 3 are accepted.
	 */
	public static TSBXMLWSSETokenType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
