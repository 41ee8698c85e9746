package obnorix.Base;

public enum TSBBuiltInPublicKeyOperation {
	pkoEncrypt,
	pkoDecrypt,
	pkoSign,
	pkoSignDetached,
	pkoVerify,
	pkoVerifyDetached;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 5; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBBuiltInPublicKeyOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
