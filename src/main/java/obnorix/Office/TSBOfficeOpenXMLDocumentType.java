package obnorix.Office;

public enum TSBOfficeOpenXMLDocumentType {
	xdtUnknown,
	xdtDocument,
	xdtDocumentTemplate,
	xdtSpreadsheet,
	xdtSpreadsheetTemplate,
	xdtSpreadsheetBinary,
	xdtSpreadsheetAddIn,
	xdtPresentation,
	xdtPresentationTemplate,
	xdtPresentationSlideshow,
	xdtPresentationAddIn;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals follow declaration order, 0..10; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TSBOfficeOpenXMLDocumentType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
