package obnorix.PDF;

public enum TSBPDFSecurityHandlerEncryptionMethod {
	emNone,
	emV2,
	emAESV2,
	emAESV3,
	emUnknown;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPDFSecurityHandlerEncryptionMethod fpcValueOf(int ordinal) {
		// Valid ordinals are 0 (emNone) to 4 (emUnknown); others throw
		// ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
}
