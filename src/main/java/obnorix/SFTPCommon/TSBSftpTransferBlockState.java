package obnorix.SFTPCommon;

/**
 * fpcOrdinal follows declaration order: bsRequested 0, bsPostponed 1, bsFinished 2.
 */
public enum TSBSftpTransferBlockState {
	bsRequested,
	bsPostponed,
	bsFinished;

	public int fpcOrdinal() {
		return ordinal();
	}
}
