package obnorix.SFTPCommon;

/**
 * fpcOrdinal is the position, from ftFile 0 through ftFIFO 8; keep the order.
 */
public enum TSBSftpFileType {
	ftFile,
	ftDirectory,
	ftSymblink,
	ftSpecial,
	ftUnknown,
	ftSocket,
	ftCharDevice,
	ftBlockDevice,
	ftFIFO;

	public int fpcOrdinal() {
		return ordinal();
	}
}
