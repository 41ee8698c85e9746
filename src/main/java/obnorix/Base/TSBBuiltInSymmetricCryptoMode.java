package obnorix.Base;

/**
 * Here cmCCM is 5 and cmGCM is 6, the reverse of TSBSymmetricCryptoMode.
 */
public enum TSBBuiltInSymmetricCryptoMode {
	cmDefault,
	cmECB,
	cmCBC,
	cmCTR,
	cmCFB8,
	cmCCM,
	cmGCM,
	cmAEADChaCha20Poly1305;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBBuiltInSymmetricCryptoMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
