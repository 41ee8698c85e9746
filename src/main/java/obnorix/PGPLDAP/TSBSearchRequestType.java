package obnorix.PGPLDAP;

public enum TSBSearchRequestType {
	srtEmail,
	srtShortID,
	srtLongID;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSearchRequestType fpcValueOf(int ordinal) {
		// Throws ArrayIndexOutOfBoundsException for any ordinal outside 0 to 2.
		return values()[ordinal];
	}
}
