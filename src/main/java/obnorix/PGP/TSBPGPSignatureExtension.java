package obnorix.PGP;

/**
 * Ordinals follow declaration order with seUnknown as 0. Inserting a constant shifts every later
 * ordinal and every fpcValueOf result.
 */
public enum TSBPGPSignatureExtension {
	seUnknown,
	seCreationTime,
	seExpirationTime,
	seExportable,
	seTrust,
	seRegExp,
	seRevocable,
	seKeyExpirationTime,
	sePreferredSymAlg,
	seRevocationKey,
	seIssuerKeyID,
	seNotationData,
	sePreferredHashAlg,
	sePreferredComprAlg,
	seKeyServerPrefs,
	sePreferredKeyServer,
	sePrimaryUserID,
	sePolicyURL,
	seKeyFlags,
	seSignerUserID,
	seReasonForRevocation,
	seFeatures,
	seSignatureTarget,
	seEmbeddedSignature,
	seX509Certificate;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPSignatureExtension fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
