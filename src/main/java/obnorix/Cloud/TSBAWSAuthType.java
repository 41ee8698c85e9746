package obnorix.Cloud;

public enum TSBAWSAuthType {
	awsaAccessKey;

	/**
	 * Returns the declaration position, so awsaAccessKey yields 0; reordering constants changes
	 * it.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
