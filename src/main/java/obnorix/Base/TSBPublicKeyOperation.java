package obnorix.Base;

/**
 * The first six ordinals match TSBBuiltInPublicKeyOperation, and pkoDecryptKey adds 6.
 */
public enum TSBPublicKeyOperation {
	pkoEncrypt,
	pkoDecrypt,
	pkoSign,
	pkoSignDetached,
	pkoVerify,
	pkoVerifyDetached,
	pkoDecryptKey;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPublicKeyOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
