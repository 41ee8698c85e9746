package obnorix.ZIP;

public enum TSBTarFileType {
	uftFIFOSpecial,
	uftCharacterSpecial,
	uftDirectory,
	uftBlockSpecial,
	uftRegularFile,
	uftSymbolicLink;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order; inserting a constant shifts later values.
	 */
	public static TSBTarFileType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
