package obnorix.FTPSClient;

public enum TSBFtpFileOperation {
	ffoDownloadFile,
	ffoUploadFile,
	ffoDeleteFile,
	ffoMakeDir;

	/**
	 * Numbering follows declaration order, zero-based: ffoDownloadFile is 0, ffoMakeDir is 3.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
