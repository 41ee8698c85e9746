package obnorix.SSHCommon;

public enum TSBSSHPredefinedConfiguration {
	shpcDefault,
	shpcCompatible,
	shpcComprehensiveInsecure,
	shpcHighlySecure;

	/**
	 * Ordinals follow declaration order, so shpcDefault is 0 and shpcHighlySecure is 3.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
