package obnorix.ASiC;

public enum TSBASiCSignatureValidity {
	asvUnknown,
	asvValidSignatureAndHash,
	asvValidSignature,
	asvInvalidSignature,
	asvInvalidHash;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBASiCSignatureValidity fpcValueOf(int ordinal) {
		// Throws ArrayIndexOutOfBoundsException for any ordinal outside 0 to 4.
		return values()[ordinal];
	}
}
