package obnorix.SFTPCommon;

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
	soCloseHandle,
	soVersion,
	soExtension,
	soBlock,
	soUnblock,
	soCreateHardLink;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TElSftpOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
