package obnorix.SSHCommon;

public enum TSBSSHAuthOrder {
	aoDefault;

	/**
	 * fpcOrdinal is the declaration position, so adding a constant before aoDefault changes its
	 * value.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
