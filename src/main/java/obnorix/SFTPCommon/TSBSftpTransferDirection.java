package obnorix.SFTPCommon;

/**
 * fpcOrdinal is the position: tdDownload 0, tdUpload 1.
 */
public enum TSBSftpTransferDirection {
	tdDownload,
	tdUpload;

	public int fpcOrdinal() {
		return ordinal();
	}
}
