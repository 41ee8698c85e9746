package obnorix.PKI;

public enum TSBCMSRevocationRefsWriteMode {
	rrwmWriteAll,
	rrwmWriteCRLIfPresent,
	rrwmWriteOCSPIfPresent;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * rrwmWriteAll is ordinal 0; the valid range is 0..2.
	 */
	public static TSBCMSRevocationRefsWriteMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
