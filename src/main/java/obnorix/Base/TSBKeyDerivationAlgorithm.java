package obnorix.Base;

public enum TSBKeyDerivationAlgorithm {
	kdaPKCS5v2,
	kdaBCrypt,
	kdaSCrypt,
	kdaArgon2d,
	kdaArgon2i,
	kdaArgon2id;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 5; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBKeyDerivationAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
