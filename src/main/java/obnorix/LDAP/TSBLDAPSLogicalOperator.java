package obnorix.LDAP;

public enum TSBLDAPSLogicalOperator {
	/**
	 * No constants are declared, so fpcOrdinal has no instance to run on.
	 */
	;

	public int fpcOrdinal() {
		return ordinal();
	}
}
