package obnorix.Office;

public enum TSBOpenOfficeDocumentType {
	odtUnknown,
	odtText,
	odtTextTemplate,
	odtTextMaster,
	odtTextWeb,
	odtSpreadsheet,
	odtSpreadsheetTemplate,
	odtDrawing,
	odtDrawingTemplate,
	odtPresentation,
	odtPresentationTemplate,
	odtChart,
	odtChartTemplate,
	odtImage,
	odtImageTemplate,
	odtFormula,
	odtFormulaTemplate,
	odtDatabase;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinals run 0..17 in declaration order; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TSBOpenOfficeDocumentType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
