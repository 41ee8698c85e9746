package obnorix.KMIPClient;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBKMIPCryptoObjectType {
	cotSymKey,
	cotPubKey,
	cotPrivKey,
	cotCert,
	cotData,
	cotUnknown;

	public int fpcOrdinal() {
		return ordinal();
	}
}
