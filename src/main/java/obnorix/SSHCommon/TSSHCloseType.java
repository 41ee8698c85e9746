package obnorix.SSHCommon;

public enum TSSHCloseType {
	ctReturn;

	/**
	 * fpcOrdinal is the declaration position, so ctReturn is 0.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
