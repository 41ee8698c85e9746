package obnorix.PDF;

public enum TPDFXrefEntryType {
	etGeneric,
	etObjStream;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TPDFXrefEntryType fpcValueOf(int ordinal) {
		// An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException; reordering constants
		// changes stored values.
		return values()[ordinal];
	}
}
