package obnorix.Cloud;

public enum TSBBoxSharedLinkAccess {
	bslUnknown,
	bslOpen,
	bslCollaborators,
	bslCompany;

	/**
	 * bslOpen is 1 and bslCompany 3; the values come from position in the list.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
