package obnorix.SSLCommon;

/**
 * Descriptor of an OpenPGP certificate in a TLS Certificate message: the key's fingerprint (to be
 * found in a keyring) or the whole key. Its users (the PGP certificate type handlers) take ordinal 0
 * as the fingerprint and every other descriptor as a whole key.
 */
public enum TElOpenPGPCertDescriptorType {
	odtKeyFingerprint,
	odtKey;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Like a Pascal cast of an integer to this type, a value other than 0 (including the -1 that a
	 * handler passes when no descriptor was sent) is not the fingerprint descriptor.
	 */
	public static TElOpenPGPCertDescriptorType fpcValueOf(int ordinal) {
		return (ordinal == 0) ? odtKeyFingerprint : odtKey;
	}
}
