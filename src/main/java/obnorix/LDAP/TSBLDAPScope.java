package obnorix.LDAP;

public enum TSBLDAPScope {
	scBase,
	scOneLevel,
	scSubTree;

	/**
	 * scBase is 0, scOneLevel 1 and scSubTree 2, so keep this order.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
