package obnorix.PKI;

public enum TSBKeyVaultKeyType {
	vaultKeyUnknown,
	vaultKeyRSA,
	vaultKeyEC;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * vaultKeyUnknown is ordinal 0; the valid range is 0..2.
	 */
	public static TSBKeyVaultKeyType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
