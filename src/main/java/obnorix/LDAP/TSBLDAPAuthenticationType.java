package obnorix.LDAP;

public enum TSBLDAPAuthenticationType {
	autSimple;

	/**
	 * The only constant, so fpcOrdinal always returns 0 for autSimple.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
