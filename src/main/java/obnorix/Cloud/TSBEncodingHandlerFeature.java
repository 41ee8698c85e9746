package obnorix.Cloud;

public enum TSBEncodingHandlerFeature {
	ehfRandomAccessEncoding,
	ehfRandomAccessDecoding;

	/**
	 * ehfRandomAccessEncoding is 0 and ehfRandomAccessDecoding 1, following their declaration
	 * order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
