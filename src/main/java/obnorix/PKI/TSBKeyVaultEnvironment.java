package obnorix.PKI;

public enum TSBKeyVaultEnvironment {
	vaultCloud,
	vaultChinaCloud,
	vaultUSGoverment,
	vaultGermanCloud;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0..3; vaultCloud is 0.
	 */
	public static TSBKeyVaultEnvironment fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
