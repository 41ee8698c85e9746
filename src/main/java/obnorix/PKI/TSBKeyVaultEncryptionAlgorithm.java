package obnorix.PKI;

public enum TSBKeyVaultEncryptionAlgorithm {
	vaultRSA1_5,
	vaultRSA_OAEP,
	vaultRSA_OAEP_256;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0..2; vaultRSA1_5 is 0.
	 */
	public static TSBKeyVaultEncryptionAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
