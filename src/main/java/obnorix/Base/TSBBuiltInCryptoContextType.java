package obnorix.Base;

public enum TSBBuiltInCryptoContextType {
	cctUndefined,
	cctSymCrypto,
	cctPKICrypto,
	cctHash;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBBuiltInCryptoContextType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
