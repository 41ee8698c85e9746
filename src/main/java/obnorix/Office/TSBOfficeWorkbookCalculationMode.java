package obnorix.Office;

public enum TSBOfficeWorkbookCalculationMode {
	wcmUnknown,
	wcmManual,
	wcmAuto,
	wcmAutoNoTable,
	wcmFullCalculationOnLoad;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Maps back by declaration order; an ordinal outside 0..4 throws.
	 */
	public static TSBOfficeWorkbookCalculationMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
