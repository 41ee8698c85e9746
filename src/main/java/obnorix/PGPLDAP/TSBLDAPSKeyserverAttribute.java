package obnorix.PGPLDAP;

/**
 * Declares no constants, so fpcValueOf throws for every ordinal, including zero.
 */
public enum TSBLDAPSKeyserverAttribute {
	;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBLDAPSKeyserverAttribute fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
