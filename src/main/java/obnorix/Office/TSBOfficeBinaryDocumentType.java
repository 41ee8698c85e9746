package obnorix.Office;

/**
 * dtDocument and dtSpreadsheet have aliases below, so values() still holds only four constants.
 */
public enum TSBOfficeBinaryDocumentType {
	dtUnknown,
	dtDocument,
	dtSpreadsheet,
	dtPresentation;

	public static final TSBOfficeBinaryDocumentType doctypeWord = dtDocument;
	public static final TSBOfficeBinaryDocumentType doctypeExcel = dtSpreadsheet;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOfficeBinaryDocumentType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
