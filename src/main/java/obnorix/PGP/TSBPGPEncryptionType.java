package obnorix.PGP;

public enum TSBPGPEncryptionType {
	etPublicKey,
	etPassphrase,
	etBoth;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPEncryptionType fpcValueOf(int ordinal) {
		// Throws ArrayIndexOutOfBoundsException for an ordinal outside the declared constants.
		return values()[ordinal];
	}
}
