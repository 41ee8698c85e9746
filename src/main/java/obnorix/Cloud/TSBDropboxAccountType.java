package obnorix.Cloud;

public enum TSBDropboxAccountType {
	datUnknown,
	datBasic,
	datPro,
	datBusiness;

	/**
	 * datUnknown is 0 and datBusiness 3; reordering account types changes these numbers.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
