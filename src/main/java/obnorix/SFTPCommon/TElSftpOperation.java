package obnorix.SFTPCommon;

// Ordinals 6, 7, 8, 13 and 18 are fixed by TElSimpleSFTPClient; the names are in alphabetical order,
// which fits them, around soExtension.
public enum TElSftpOperation {
	soNone,
	soCreateFile,
	soCreateSymLink,
	soMakeDirectory,
	soOpenDirectory,
	soOpenFile,
	soRead,
	soReadDirectory,
	soReadSymLink,
	soRemoveDirectory,
	soRemoveFile,
	soRenameFile,
	soRequestAbsolutePath,
	soRequestAttributes,
	soSetAttributes,
	soWrite,
	soBlock,
	soCloseHandle,
	soExtension,
	soCreateHardLink,
	soUnblock,
	soVersion;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException outside 0..21. It inverts fpcOrdinal only because the
	 * numbering is positional.
	 */
	public static TElSftpOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
