package obnorix.Cloud;

public enum TSBAWSS3BucketAccessType {
	awsbatAuto;

	/**
	 * With only awsbatAuto declared, this always returns 0 for the single constant.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
