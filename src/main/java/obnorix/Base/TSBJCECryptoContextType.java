package obnorix.Base;

public enum TSBJCECryptoContextType {
	cctUndefined,
	cctSymCrypto,
	cctPKICrypto,
	cctHash,
	cctMac;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 4; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBJCECryptoContextType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
