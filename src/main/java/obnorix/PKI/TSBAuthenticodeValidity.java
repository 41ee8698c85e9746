package obnorix.PKI;

public enum TSBAuthenticodeValidity {
	acvValid,
	acvInvalid,
	acvNoSigner,
	acvCorrupted,
	acvFileChanged,
	acvUnknown;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * acvValid is ordinal 0 and acvUnknown is last, at 5.
	 */
	public static TSBAuthenticodeValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
