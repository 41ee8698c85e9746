package obnorix.LDAP;

public enum TSBLDAPSEquality {
	/**
	 * No constants are declared, so this enum has no instances at all.
	 */
	;

	public int fpcOrdinal() {
		return ordinal();
	}
}
