package obnorix.Cloud;

public enum TSBAWSS3AccessControlPermission {
	/**
	 * acpUnknown maps to 0 and acpFullControl to 5; inserting constants renumbers later ones.
	 */
	acpUnknown,
	acpRead,
	acpWrite,
	acpReadACP,
	acpWriteACP,
	acpFullControl;

	public int fpcOrdinal() {
		return ordinal();
	}
}
