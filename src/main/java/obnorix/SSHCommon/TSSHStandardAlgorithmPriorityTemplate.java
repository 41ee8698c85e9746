package obnorix.SSHCommon;

public enum TSSHStandardAlgorithmPriorityTemplate {
	sapDefault;

	/**
	 * fpcOrdinal is the declaration position, so sapDefault is 0.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
