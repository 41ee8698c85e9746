package obnorix.Base;

/**
 * Here cmGCM is 5 and cmCCM is 6, the reverse of TSBBuiltInSymmetricCryptoMode.
 */
public enum TSBSymmetricCryptoMode {
	cmDefault,
	cmECB,
	cmCBC,
	cmCTR,
	cmCFB8,
	cmGCM,
	cmCCM,
	cmAEADChaCha20Poly1305;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSymmetricCryptoMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
