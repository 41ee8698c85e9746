package obnorix.SFTPCommon;

/**
 * fpcOrdinal follows declaration order, from sfoDownloadFile 0 to sfoMakeDir 3.
 */
public enum TSBSftpFileOperation {
	sfoDownloadFile,
	sfoUploadFile,
	sfoDeleteFile,
	sfoMakeDir;

	public int fpcOrdinal() {
		return ordinal();
	}
}
