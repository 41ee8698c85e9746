package obnorix.KMIPClient;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBKMIPCryptoEncoderType {
	kcetTTLV,
	kcetXML,
	kcetJSON;

	public int fpcOrdinal() {
		return ordinal();
	}
}
