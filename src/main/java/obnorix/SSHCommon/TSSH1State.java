package obnorix.SSHCommon;

public enum TSSH1State {
	/**
	 * There are no constants, so there are no instances and fpcOrdinal is never reached.
	 */
	;

	public int fpcOrdinal() {
		return ordinal();
	}
}
