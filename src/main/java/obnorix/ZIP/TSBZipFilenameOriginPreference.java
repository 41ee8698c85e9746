package obnorix.ZIP;

public enum TSBZipFilenameOriginPreference {
	fopHeader;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * With a single constant, only ordinal 0 is accepted.
	 */
	public static TSBZipFilenameOriginPreference fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
