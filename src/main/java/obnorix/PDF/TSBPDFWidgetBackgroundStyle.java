package obnorix.PDF;

public enum TSBPDFWidgetBackgroundStyle {
	pbsDefault,
	pbsNoBackground,
	pbsCustom;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPDFWidgetBackgroundStyle fpcValueOf(int ordinal) {
		// Valid ordinals are 0 to 2; others throw ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
}
