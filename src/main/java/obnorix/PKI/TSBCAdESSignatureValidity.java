package obnorix.PKI;

public enum TSBCAdESSignatureValidity {
	asvValid;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBCAdESSignatureValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
