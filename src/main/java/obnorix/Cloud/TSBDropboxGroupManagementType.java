package obnorix.Cloud;

public enum TSBDropboxGroupManagementType {
	gmtUnknown,
	gmtUserManaged,
	gmtCompanyManaged,
	gmtSystemManaged;

	/**
	 * gmtUnknown is 0 and gmtSystemManaged 3; the order of declaration sets these numbers.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
