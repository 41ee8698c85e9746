package obnorix.ZIP;

public enum TSBZipUnixFileType {
	uftNamedPipe,
	uftCharacterSpecial,
	uftDirectory,
	uftBlockSpecial,
	uftRegularFile,
	uftSymbolicLink,
	uftSocket;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order; only 0 to 6 are accepted.
	 */
	public static TSBZipUnixFileType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
