package obnorix.PDF;

public enum TSBPDFWidgetPositionAnchor {
	ppaDefault,
	ppaBottomLeft,
	ppaBottomRight,
	ppaTopLeft,
	ppaTopRight,
	ppaCenter;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPDFWidgetPositionAnchor fpcValueOf(int ordinal) {
		// Valid ordinals are 0 (ppaDefault) to 5; others throw ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
}
