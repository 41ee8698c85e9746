package obnorix.PDF;

public enum TSBPDFWidgetBackgroundPosition {
	pbpCenter,
	pbpCustom;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPDFWidgetBackgroundPosition fpcValueOf(int ordinal) {
		// An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException; reordering constants
		// changes stored values.
		return values()[ordinal];
	}
}
