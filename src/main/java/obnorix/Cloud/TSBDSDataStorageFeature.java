package obnorix.Cloud;

public enum TSBDSDataStorageFeature {
	;

	/**
	 * No constants are declared, so this method has no instance to run on.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
