package obnorix.LDAP;

/**
 * Ordinals are not contiguous: each constant carries the ordinal its callers use.
 */
public enum TSBLDAPModifyOperation {
	moNone(0),
	moAdd(1),
	/**
	 * moReplace carries 3 though declared third, so value 2 has no constant.
	 */
	moReplace(3);

	private final int fpcOrd;

	TSBLDAPModifyOperation(int fpcOrd) {
		this.fpcOrd = fpcOrd;
	}

	public int fpcOrdinal() {
		return fpcOrd;
	}
}
