package obnorix.PDF;

public enum TSBPDFEncryptionSubject {
	esString,
	esStream;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPDFEncryptionSubject fpcValueOf(int ordinal) {
		// An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException; reordering constants
		// changes stored values.
		return values()[ordinal];
	}
}
