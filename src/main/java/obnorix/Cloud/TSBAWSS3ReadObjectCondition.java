package obnorix.Cloud;

public enum TSBAWSS3ReadObjectCondition {
	awsrNone;

	/**
	 * awsrNone is the only constant, so the returned value is always 0.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
