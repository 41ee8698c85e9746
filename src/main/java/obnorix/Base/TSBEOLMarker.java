package obnorix.Base;

public enum TSBEOLMarker {
	emNone,
	emCRLF;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBEOLMarker fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
