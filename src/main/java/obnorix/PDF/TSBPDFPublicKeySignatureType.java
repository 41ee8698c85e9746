package obnorix.PDF;

public enum TSBPDFPublicKeySignatureType {
	pstX509RSASHA1,
	pstPKCS7SHA1;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPDFPublicKeySignatureType fpcValueOf(int ordinal) {
		// An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException; reordering constants
		// changes stored values.
		return values()[ordinal];
	}
}
