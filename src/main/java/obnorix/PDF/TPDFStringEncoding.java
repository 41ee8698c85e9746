package obnorix.PDF;

public enum TPDFStringEncoding {
	seBinary,
	seHexadecimal;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TPDFStringEncoding fpcValueOf(int ordinal) {
		// An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException; reordering constants
		// changes stored values.
		return values()[ordinal];
	}
}
