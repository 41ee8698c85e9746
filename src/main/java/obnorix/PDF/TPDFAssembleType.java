package obnorix.PDF;

public enum TPDFAssembleType {
	atAppendChanges,
	atReassemble;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TPDFAssembleType fpcValueOf(int ordinal) {
		// An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException; reordering constants
		// changes stored values.
		return values()[ordinal];
	}
}
