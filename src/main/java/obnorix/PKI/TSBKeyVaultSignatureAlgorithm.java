package obnorix.PKI;

public enum TSBKeyVaultSignatureAlgorithm {
	vaultRS256,
	vaultRS384,
	vaultRS512,
	vaultPS256,
	vaultPS384,
	vaultPS512,
	vaultES256,
	vaultES256K,
	vaultES384,
	vaultES512;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0..9; vaultES512 is 9.
	 */
	public static TSBKeyVaultSignatureAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
