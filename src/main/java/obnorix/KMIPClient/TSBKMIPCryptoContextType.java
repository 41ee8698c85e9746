package obnorix.KMIPClient;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBKMIPCryptoContextType {
	cctUndefined,
	cctSymCrypto,
	cctPKICrypto,
	cctHash,
	cctHMAC;

	public int fpcOrdinal() {
		return ordinal();
	}
}
