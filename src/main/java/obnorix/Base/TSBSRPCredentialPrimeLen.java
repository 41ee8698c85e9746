package obnorix.Base;

public enum TSBSRPCredentialPrimeLen {
	;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * There are no constants, so this throws ArrayIndexOutOfBoundsException for every ordinal.
	 */
	public static TSBSRPCredentialPrimeLen fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
