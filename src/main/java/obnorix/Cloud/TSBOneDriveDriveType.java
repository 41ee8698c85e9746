package obnorix.Cloud;

public enum TSBOneDriveDriveType {
	odtUnknown,
	odtPersonal,
	odtBusiness,
	odtDocumentLibrary;

	/**
	 * odtUnknown is 0 and odtDocumentLibrary 3; appending keeps existing values unchanged.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
