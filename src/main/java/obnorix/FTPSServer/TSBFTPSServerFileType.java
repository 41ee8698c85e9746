package obnorix.FTPSServer;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBFTPSServerFileType {
	fstFile,
	fstDirectory,
	fstCurrentDirectory;

	public int fpcOrdinal() {
		return ordinal();
	}
}
